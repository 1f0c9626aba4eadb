/*
 * Holds the current VenueBoundaryTransition as a lazily created process-wide singleton, and copies
 * into a private MediatorLiveData the value held before each change.
 */
package com.renvodex.android.te2.tracker.multivenue

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class CurrentVenueIdLiveData private constructor() : MutableLiveData<VenueBoundaryTransition>() {

    private val previousVenue = MediatorLiveData<VenueBoundaryTransition>()

    init {
        // Only changes under equals count, so after values A then B, previousVenue receives null
        // and then A.
        previousVenue.addSource(this, object : Observer<VenueBoundaryTransition?> {
            var internalPreviousVenue: VenueBoundaryTransition? = null
            override fun onChanged(s: VenueBoundaryTransition?) {
                if (s != internalPreviousVenue) {
                    previousVenue.value = internalPreviousVenue
                    internalPreviousVenue = s
                }
            }
        })
    }

    companion object {
        val instance: CurrentVenueIdLiveData by lazy { CurrentVenueIdLiveData() }
    }
}
