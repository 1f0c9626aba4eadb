/*
 * A process-wide LiveData channel: any screen posts its name, and the observer receives that name
 * wrapped in an Event.
 */
package com.renvodex.te2.core.permissions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.livedata.Event

/**
 * Screens ask here for the location permission; the host activity observes the requests (with the
 * asking screen's name) and shows the system prompt.
 */
object PermissionsRepository {

    private val locationPermissionRequestedMutableLiveData = MutableLiveData<Event<String>>()
    val locationPermissionRequestedLiveData: LiveData<Event<String>>
        get() = locationPermissionRequestedMutableLiveData

    /**
     * postValue works from any thread. If several posts land before the main thread runs,
     * observers see only the last one.
     */
    fun requestLocationPermissions(screen: String) {
        locationPermissionRequestedMutableLiveData.postValue(Event(screen))
    }
}
