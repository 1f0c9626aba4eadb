/*
 * A single Unit-valued LiveData that observers watch and notifyDataSetPluginPreferencesChanged
 * fires.
 */
package com.renvodex.android.te2.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells the open account overview that the plugins' preferences changed.
 */
object UserRepositoryObject {
    private val notifyDataSetPluginPreferencesChangedLiveData = MutableLiveData<Unit>()

    fun getNotifyDataSetPluginPreferencesChangedLiveData(): LiveData<Unit> = notifyDataSetPluginPreferencesChangedLiveData

    fun notifyDataSetPluginPreferencesChanged() {
        // postValue works from any thread; posts made before the main thread runs are merged into
        // one delivery.
        notifyDataSetPluginPreferencesChangedLiveData.postValue(Unit)
    }
}
