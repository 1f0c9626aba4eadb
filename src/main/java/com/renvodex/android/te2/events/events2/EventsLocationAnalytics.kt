/*
 * Holds one app-wide LiveData that the choose-location screen fills and the host observes. Because
 * it lives on an object, it outlives any single screen.
 */
package com.renvodex.android.te2.events.events2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.livedata.Event

/**
 * The location picks of the choose-location screen, as events the host's analytics observes.
 */
object EventsLocationAnalytics {

    /**
     * postValue lets callers report from any thread. Several posts made before the main thread
     * runs collapse into the last one.
     */
    val reportMultipleLocationDirectionsPoiSelected: LiveData<Event<String>> = MutableLiveData()

    /**
     * The label is the event name and the picked location, e.g. "Parade - Main Stage".
     */
    fun reportMultipleLocationDirectionsPoiSelected(eventName: String, poiName: String) {
        (reportMultipleLocationDirectionsPoiSelected as MutableLiveData).postValue(Event("$eventName - $poiName"))
    }
}
