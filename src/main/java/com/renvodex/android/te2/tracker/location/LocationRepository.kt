package com.renvodex.android.te2.tracker.location

import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.renvodex.android.te2.tracker.TrackerConfig
import com.renvodex.android.te2.tracker.system.BackgroundStatusLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * A class that serves as a repository for location-related requests and responses within the tracker module.
 */
class LocationRepository private constructor(
    context: Context,
    trackerConfig: TrackerConfig
) {

    companion object {

        const val TAG = "LocationRepository"

        /**
         * Intervals are in milliseconds: 30 s when map mode is off and 5 s when it is on.
         */
        private const val LOCATION_UPDATE_FREQUENCY_TIME_FOREGROUND = 30000L
        private const val LOCATION_UPDATE_FREQUENCY_TIME_MAP_MODE = 5000L

        private var sLocationRepository: LocationRepository? = null

        /**
         * Initialize this object prior to calling getInstance
         *
         * @param context the context in which to initialize this.
         */
        @Synchronized
        fun init(context: Context, trackerConfig: TrackerConfig) {
            // A second call replaces the instance. Callers holding the earlier one keep using it.
            sLocationRepository = LocationRepository(context, trackerConfig)
        }

        /**
         * Retrieve a singleton instance of this object.
         *
         * @return the singleton instance of this.
         */
        @Synchronized
        fun getInstance(): LocationRepository {
            // Throws until init has run.
            return sLocationRepository ?: throw IllegalStateException("Call LocationRepository.init() before calling getInstance()")
        }
    }

    val positionTracker = PositionTracker(context, trackerConfig)

    /** Exposes compass bearing updates received from [PositionTracker] */
    val compassBearingDegreesLiveData: LiveData<Float?> = positionTracker.compassBearingDegreesMutableLiveData

    // last known location values
    var lastLat = 0.0
    /**
     * These stay 0 until the first location is received, so 0,0 can mean no fix yet.
     */
    var lastLong = 0.0
    var lastAccuracy = 0f

    private var locationMapModeEnabled: Boolean = false

    private val locationRequest: LocationRequest = LocationRequest.create()
    private val locationMutableLiveData = object : MutableLiveData<Location>() {
        @Volatile
        var isSubscribed: Boolean = false

        @Volatile
        var refreshing: Boolean = false

        @Volatile
        var refreshPending: Boolean = false

        override fun onActive() {
            super.onActive()
            // A null background status counts as not foreground, so nothing subscribes until the
            // status observer reports false and triggers a refresh.
            if (backgroundStatusLiveData.value == false) {
                // won't subscribe to location updates while in background.
                GlobalScope.launch(Dispatchers.Main) { subscribeToLocationUpdates() }
            }
        }

        override fun onInactive() {
            super.onInactive()
            GlobalScope.launch(Dispatchers.Main) { unsubscribeFromLocationUpdates() }
        }

        fun refreshLocationRequestIfActive() {
            // Calls that arrive while a refresh is still running mark another pass and start no
            // second coroutine. The flag is cleared only after the coroutine finishes.
            if (refreshing) {
                refreshPending = true
                return
            }
            refreshing = true
            // The request was mutated in place, so it is removed and re-registered to apply the
            // new priority and interval. Observers are checked again afterwards because the last
            // one may leave while the coroutine is suspended.
            GlobalScope.launch(Dispatchers.Main) {
                do {
                    refreshPending = false
                    if (hasActiveObservers()) {
                        unsubscribeFromLocationUpdates()
                        subscribeToLocationUpdates()
                        if (!hasActiveObservers()) {
                            unsubscribeFromLocationUpdates()
                        }
                    }
                } while (refreshPending)
                refreshing = false
            }
        }

        /**
         * Subscribe to location updates from FusedLocationProvider
         */
        private suspend fun subscribeToLocationUpdates() {
            withContext(Dispatchers.Default) {
                val client: FusedLocationProviderClient = initFusedLocationProvider(context)
                try {
                    // Prevents registering the same callback twice. The flag is set only after the
                    // registration task completes, so a SecurityException leaves it false.
                    if (!isSubscribed) {
                        // Results are delivered on the main looper, which is why the callback can
                        // assign value directly.
                        client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper()).await()
                        isSubscribed = true
                    }
                } catch (se: SecurityException) {
                    Log.e(TAG, "Permissions!", se)
                }
            }
        }

        /**
         * Unsubscribe from location updates from FusedLocationProvider
         */
        suspend fun unsubscribeFromLocationUpdates() {
            return withContext(Dispatchers.Default) {
                try {
                    if (!isSubscribed) {
                        return@withContext
                    }
                    // If removal throws ApiException, isSubscribed stays true, so the next
                    // unsubscribe call tries again.
                    fusedLocationClient.removeLocationUpdates(locationCallback).await()
                    isSubscribed = false
                } catch (ae: ApiException) {
                    Log.w(TAG, "listener already unregistered")
                }
            }
        }
    }

    /** Exposes location updates from FusedLocationProvider.*/
    val locationLiveData: LiveData<Location> = locationMutableLiveData

    // var for determining when to subscribe/unsubscribe from location updates
    private val backgroundStatusLiveData = BackgroundStatusLiveData.getInstance()

    /**
     * The first access happens inside withContext(Dispatchers.Default), off the main thread.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            val locations = locationResult?.locations
            if (!locations.isNullOrEmpty()) {
                // Only the newest location in a batch is published. Empty or null results are
                // ignored.
                val location = locations.last()
                updateLastKnown(location)
                locationMutableLiveData.value = location
            }
        }
    }

    init {
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        // Initial interval is five scan periods; for example, 6000 gives 30000.
        locationRequest.interval = trackerConfig.foregroundScanPeriod * 5
        // Creates the client early and publishes the last known location, if there is one, before
        // any updates arrive.
        GlobalScope.launch(Dispatchers.Main) { initFusedLocationProvider(context) }
        // Going to background always unsubscribes. Returning to foreground resubscribes only when
        // location observers are active.
        backgroundStatusLiveData.observeForever { isBackgrounded ->
            if (isBackgrounded) {
                GlobalScope.launch(Dispatchers.Main) { locationMutableLiveData.unsubscribeFromLocationUpdates() }
            } else {
                locationMutableLiveData.refreshLocationRequestIfActive()
            }
        }
    }

    fun permissionsMayHaveChanged() {
        locationMutableLiveData.refreshLocationRequestIfActive()
    }

    /**
     * Retrieves FusedLocationProviderClient and calls to get last known location. This method will be used to
     * access FusedLocationProviderClient to get location updates as well.
     */
    private suspend fun initFusedLocationProvider(
        context: Context
    ): FusedLocationProviderClient {
        val client = withContext(Dispatchers.Default) {
            fusedLocationClient
        }
        getLastKnownLocation(client, context)
        return client
    }

    /**
     * Call to getLastLocation from the FusedLocationProvider. This method is called from an initialization point and
     * getLastKnownLocation at this same time.
     */
    private suspend fun getLastKnownLocation(client: FusedLocationProviderClient, context: Context): Location? {
        return withContext(Dispatchers.Default) {
            // Without Play services, null is returned and no location is published.
            if (!checkGooglePlayServices(context)) {
                IllegalStateException("Play services is unavailable on this device").printStackTrace()
                return@withContext null
            }

            try {
                val lastLocation = client.lastLocation ?: return@withContext null
                val lastLoc = lastLocation.await() ?: return@withContext null
                updateLastKnown(lastLoc)
                // postValue is used because this block runs on Dispatchers.Default, not the main
                // thread.
                locationMutableLiveData.postValue(lastLoc)
                return@withContext lastLoc
            } catch (e: SecurityException) {
                Log.e(TAG, "permissions error", e)
            }
            return@withContext null
        }
    }

    /**
     * Checks that Google Play services is available before we attempt to use it.
     */
    private fun checkGooglePlayServices(context: Context): Boolean {
        val res = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)

        // Any status other than SUCCESS, including an update being required, counts as
        // unavailable.
        return when (res) {
            ConnectionResult.SUCCESS -> true
            else -> false
        }
    }

    /**
     * getLastKnownLocation Provided to deliver a location object.
     *
     * @param context the application context from which we need to access the FusedLocationProviderClient.
     * @return the last known location, or null if it is unavailable.
     */
    suspend fun getLastKnownLocation(context: Context) : Location? {
        val client = withContext(Dispatchers.Default) {
            fusedLocationClient
        }
        return getLastKnownLocation(client, context)
    }

    /** Toggles location request priority and interval for map mode */
    var mapModeEnabled: Boolean
        get() = locationMapModeEnabled
        set(toggle) {
            if (toggle) {
                // High accuracy at a 5 s interval while map mode is on.
                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                locationRequest.interval = LOCATION_UPDATE_FREQUENCY_TIME_MAP_MODE
            } else {
                locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                locationRequest.interval = LOCATION_UPDATE_FREQUENCY_TIME_FOREGROUND
            }
            // Re-registers with the changed request. The getter reflects the new value only after
            // this line returns.
            locationMutableLiveData.refreshLocationRequestIfActive()
            locationMapModeEnabled = toggle
            Log.v(TAG, "mapModeEnbled = $toggle")
        }

    /**
     * Store last known location values
     *
     * @param location the current location to use to update last lat, long and accuracy values.
     */
    private fun updateLastKnown(location: Location) {
        lastLat = location.latitude
        lastLong = location.longitude
        lastAccuracy = location.accuracy
    }
}
