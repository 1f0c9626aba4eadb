/*
 * Holds two pieces of home-screen state as LiveData: the setters write the private mutable
 * holders, and screens observe the read-only views. The setters assign value, so they must run on
 * the main thread.
 */
package io.te2.defaults.multivenue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvodex.te2.core.model.Module

/**
 * The multi-venue home's selections: the venue last chosen (id and name) and the brand info entry
 * last opened.
 */
class MultiVenueHomeViewModel : ViewModel() {

    private val venueSelectedMutableLiveData = MutableLiveData<Pair<String, String>>()
    val venueSelectedLiveData: LiveData<Pair<String, String>> = venueSelectedMutableLiveData

    private val moduleMutableLiveData = MutableLiveData<Module?>()
    val moduleLiveData: LiveData<Module?> = moduleMutableLiveData

    fun setVenueSelected(venueId: String, venueName: String) {
        venueSelectedMutableLiveData.value = Pair(venueId, venueName)
    }

    /**
     * Passing null clears the opened entry, and observers receive null.
     */
    fun setModule(module: Module?) {
        moduleMutableLiveData.value = module
    }
}
