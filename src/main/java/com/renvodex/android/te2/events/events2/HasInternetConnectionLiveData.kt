/*
 * Each instance adds the module's connectivity LiveData as its single source at construction and
 * copies every value it emits.
 */
package com.renvodex.android.te2.events.events2

import androidx.lifecycle.MediatorLiveData
import com.renvodex.android.te2.events.Events2Module

/**
 * Follows the host's connectivity LiveData while observed.
 */
class HasInternetConnectionLiveData : MediatorLiveData<Boolean>() {
    init {
        addSource(Events2Module.getHasInternetConnectionLiveData()) { value = it }
    }
}
