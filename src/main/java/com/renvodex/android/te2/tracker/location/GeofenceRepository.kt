/*
 * A process-wide singleton that carries geofence results to observers through LiveData. Writers
 * such as the geofencing service may call its post and set methods from any thread. Every method
 * except the transition one uses postValue, so when several values arrive before the main thread
 * runs, observers may see only the last of them.
 */
package com.renvodex.android.te2.tracker.location

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.model.GeofenceInfo
import com.renvodex.te2.core.model.Location

class GeofenceRepository private constructor() {

    private val _geofenceErrorLiveData = MutableLiveData<String>()
    val geofenceErrorLiveData: LiveData<String> = _geofenceErrorLiveData

    private val _geofenceTransitionLiveData = MutableLiveData<GeofenceTransitionEvent>()
    val geofenceTransitionLiveData: LiveData<GeofenceTransitionEvent> = _geofenceTransitionLiveData

    private val _geofenceTransactionFailedLiveData = MutableLiveData<String>()
    private val _geofenceTransactionSuccessLiveData = MutableLiveData<List<GeofenceInfo>>()

    /**
     * Unlike the other exposed fields, these two are inferred as MutableLiveData because no
     * LiveData type is declared, so callers can also set values on them.
     */
    val geofenceTransactionFailedLiveData = _geofenceTransactionFailedLiveData
    val geofenceTransactionSuccessLiveData = _geofenceTransactionSuccessLiveData

    private val _venueGeofenceInfoLiveData = MutableLiveData<GeofenceInfo>()
    val venueGeofenceInfoLiveData: LiveData<GeofenceInfo> = _venueGeofenceInfoLiveData

    fun setVenueGeofenceInfo(geofenceInfo: GeofenceInfo) {
        _venueGeofenceInfoLiveData.postValue(geofenceInfo)
    }

    fun postOnGeofencesTransactionSucccess(registeredGeofences: List<GeofenceInfo>) {
        _geofenceTransactionSuccessLiveData.postValue(registeredGeofences)
    }

    fun postOnGeofencesTransactionFailed(errorMessage: String) {
        _geofenceTransactionFailedLiveData.postValue(errorMessage)
    }

    /**
     * The handler is bound to the main looper when the repository is constructed, so its runnables
     * run on the UI thread whichever thread created the instance.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Works from any thread: each event is set on the main thread in turn, so observers get every
     * one, also when one geofencing event posts several.
     */
    fun postGeofenceTransitionEvent(id: String, transitionType: Int, latitude: Double, longitude: Double, accuracy: Float) {
        val event = GeofenceTransitionEvent(id, transitionType, Location(latitude, longitude, accuracy))
        mainHandler.post { _geofenceTransitionLiveData.value = event }
    }

    fun postGeofenceError(errorMessage: String) {
        _geofenceErrorLiveData.postValue(errorMessage)
    }

    companion object {
        @JvmStatic
        val instance: GeofenceRepository by lazy {
            GeofenceRepository()
        }
    }
}
