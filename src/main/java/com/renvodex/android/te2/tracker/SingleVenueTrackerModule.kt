/*
 * Runs location, system-state and beacon tracking for one venue and turns their events into venue,
 * beacon and geofence records. Construction optionally fetches the app config first and then calls
 * init(), which builds the LocationTracker, configures the beacon manager and calls start(). Until
 * init() has run, start, stop and restart return without doing anything. System-state LiveData
 * observers push Bluetooth, location and network status into the LocationTracker. Venue enter/exit
 * callbacks are posted to the shared CurrentVenueIdLiveData. Geofence and beacon transitions come
 * from repository LiveData and are written to the app database when one is configured.
 */
package com.renvodex.android.te2.tracker

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.Location
import android.util.Log

import androidx.lifecycle.Observer

import com.google.android.gms.location.Geofence
import com.renvodex.android.te2.tracker.dataprovider.DefaultTrackerDataProvider
import com.renvodex.android.te2.tracker.location.GeofenceRepository
import com.renvodex.android.te2.tracker.location.GeofenceTransitionEvent
import com.renvodex.android.te2.tracker.location.LocationEventListener
import com.renvodex.android.te2.tracker.location.LocationRepository
import com.renvodex.android.te2.tracker.location.LocationTracker
import com.renvodex.android.te2.tracker.location.PositionTracker
import com.renvodex.android.te2.tracker.location.beacon.BeaconRepository
import com.renvodex.android.te2.tracker.logger.beacons.BeaconLoggerRepository
import com.renvodex.android.te2.tracker.logger.geofence.GeofenceLoggerRepository
import com.renvodex.android.te2.tracker.logger.venuemonitor.VenueMonitorRepository
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition
import com.renvodex.android.te2.tracker.system.BackgroundStatusLiveData
import com.renvodex.android.te2.tracker.system.SystemTracker
import com.renvodex.android.te2.tracker.system.location.LocationState
import com.renvodex.android.te2.tracker.system.network.NetworkDetails
import com.renvodex.te2.core.entity.GeofenceEntity
import com.renvodex.te2.core.model.AppConfig
import com.renvodex.te2.core.model.BeaconInfo

import org.altbeacon.beacon.BeaconManager

/**
 * beaconRepository and loadNetworkConfig are used only during construction. systemTracker is
 * nullable here, but every lifecycle method dereferences it with !!, so it must be non-null before
 * init() runs.
 */
class SingleVenueTrackerModule(private val context: Context,
                               beaconRepository: BeaconRepository?,
                               private val trackerConfig: TrackerConfig,
                               private val trackerDataProvider: DefaultTrackerDataProvider,
                               private val systemTracker: SystemTracker?,
                               private val positionTracker: PositionTracker,
                               loadNetworkConfig: Boolean) : LocationEventListener {

    companion object {
        private const val TAG = "SingleVenueTrackerModule"
    }

    /**
     * Stays null until init() runs, which may be after an asynchronous config fetch. Anything
     * using !! on it must be guarded by isInitialized.
     */
    private var locationTracker: LocationTracker? = null
    /**
     * Kept so a value set before init() can still be applied to the LocationTracker once it
     * exists.
     */
    private var mapModeEnabled = false
    private var mTrackerEventListener: TrackerEventListener? = null
    /**
     * Set only inside init(), just before its own call to start().
     */
    private var isInitialized = false
    private var isBeaconManagerInitialized = false

    /**
     * These observers are registered only in start(), after init() has created locationTracker, so
     * the !! cannot see a null tracker.
     */
    private val mBluetoothObserver = Observer<Boolean> { isBluetoothOn ->
        isBluetoothOn?.let { locationTracker!!.setHasBluetoothPermission(it) }
    }

    private val locationStateObserver = Observer<LocationState> { state ->
        state?.let {
            // Any state other than STATE_LOCATION_MODE_OFF counts as location being available.
            val isLocationOn = LocationState.STATE_LOCATION_MODE_OFF != state
            locationTracker!!.setHasLocationPermission(isLocationOn)
        }
    }

    private val mNetworkDetailsObserver = Observer<NetworkDetails> { networkDetails ->
        networkDetails?.let { locationTracker!!.setHasNetworkPermission(it.isHasNetworkStatePermission) }
    }

    /**
     * Process-wide singleton; its value records the latest venue transition posted by this module.
     */
    private val mCurrentVenueIdMutableLiveData: CurrentVenueIdLiveData

    val isStarted: Boolean
        get() {
            // True only when both trackers exist and both are started. A null systemTracker gives
            // false instead of throwing.
            return systemTracker?.isStarted == true && locationTracker?.isStarted == true
        }

    val isLocationOn: Boolean
        get() = systemTracker!!.isLocationOn

    /**
     * Applies the four scan periods only if beacon scanning is enabled in trackerConfig and a
     * Bluetooth adapter exists and is turned on. Otherwise the BeaconManager is left as it is and
     * false is returned. Because init() runs after the config fetch, any periods received from the
     * API are the ones applied here.
     */
    private fun initBeaconManager(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (trackerConfig.beaconScanningEnabled && adapter != null && adapter.isEnabled) {
            val beaconManager = BeaconManager.getInstanceForApplication(context)
            beaconManager.foregroundBetweenScanPeriod = trackerConfig.foregroundBetweenScanPeriod
            beaconManager.backgroundBetweenScanPeriod = trackerConfig.backgroundBetweenScanPeriod
            beaconManager.foregroundScanPeriod = trackerConfig.foregroundScanPeriod
            beaconManager.backgroundScanPeriod = trackerConfig.backgroundScanPeriod
            return true
        }
        return false
    }

    /**
     * Cycles the system tracker but only starts the location tracker, without stopping it.
     * Observers are not re-registered.
     */
    fun restart() {
        if (!isInitialized) {
            return
        }

        systemTracker!!.stop()
        systemTracker.start()
        locationTracker!!.start()
    }

    // Lifecycle
    fun start() {
        if (!isInitialized) {
            return
        }

        systemTracker!!.start()
        // The location tracker is started only once, and only with fine or coarse permission and
        // location turned on. Permission flags are pushed before start() so the tracker knows them
        // from its first run. forceLocationUpdate then asks for an immediate fix.
        if (!locationTracker!!.isStarted
                && (systemTracker.hasFineLocationPermission() || systemTracker.hasCoarseLocationPermission())
                && systemTracker.isLocationOn) {
            locationTracker!!.setHasLocationPermission(true)
            if (systemTracker.hasNetworkStatePermission() && systemTracker.isNetworkOn) {
                locationTracker!!.setHasNetworkPermission(true)
            }
            if (systemTracker.hasBluetoothPermission() && systemTracker.isBluetoothOn) {
            }
            locationTracker!!.start()
            locationTracker!!.forceLocationUpdate()
        }
        // observeForever with an observer that is already registered is ignored by LiveData, so
        // calling start() again does not add duplicate callbacks. trackSystemState runs after
        // registration so its first state reaches these observers.
        systemTracker.bluetoothStateLiveData.observeForever(mBluetoothObserver)
        systemTracker.locationStateLiveData.observeForever(locationStateObserver)
        systemTracker.networkDetailsLiveData.observeForever(mNetworkDetailsObserver)
        systemTracker.trackSystemState()

    }

    /**
     * Removing the forever-observers is required; without it they would keep receiving system
     * state after tracking stops.
     */
    fun stop() {
        if (!isInitialized) {
            return
        }
        systemTracker!!.stop()
        locationTracker!!.stop()
        systemTracker.bluetoothStateLiveData.removeObserver(mBluetoothObserver)
        systemTracker.locationStateLiveData.removeObserver(locationStateObserver)
        systemTracker.networkDetailsLiveData.removeObserver(mNetworkDetailsObserver)
    }

    fun setMapModeEnabled(enabled: Boolean) {
        mapModeEnabled = enabled
        // Safe-call because this may be invoked before init(); the stored flag is applied later in
        // init().
        locationTracker?.setMapModeEnabled(enabled)
    }

    // Listener setters
    fun setTrackerEventListener(listener: TrackerEventListener) {
        mTrackerEventListener = listener
    }

    // Tracker events
    override fun venueEntered(venueId: String) {
        Log.d(TAG, "venueEntered: $venueId")
        mTrackerEventListener?.venueEntered(venueId)
        trackerConfig.appDatabase?.let { VenueMonitorRepository.monitorVenueEnter(it, venueId, true) }
        // Because && binds tighter than ||, a new ENTER is posted only when nothing has been
        // stored yet, or the stored transition is for this same venue and is not already ENTER. A
        // stored transition for a different venue blocks the post.
        val currentVenueBoundaryTransition = mCurrentVenueIdMutableLiveData.value
        if (currentVenueBoundaryTransition == null || currentVenueBoundaryTransition.venueId == venueId
                && currentVenueBoundaryTransition.boundaryTransition != VenueBoundaryTransition.VENUE_ENTER) {
            val venueBoundaryTransition = VenueBoundaryTransition
                    .Builder()
                    .setBoundaryTransition(VenueBoundaryTransition.VENUE_ENTER)
                    .setVenueId(venueId)
                    .build()
            Log.d(TAG, "venueEntered: venueId")
            // postValue delivers on the main thread later, so value read by a quick second call
            // may still be the old transition.
            mCurrentVenueIdMutableLiveData.postValue(venueBoundaryTransition)
        }
    }

    override fun venueExited(venueId: String) {
        Log.d(TAG, "venueExited: $venueId")
        mTrackerEventListener?.venueExited(venueId)
        trackerConfig.appDatabase?.let { VenueMonitorRepository.monitorVenueExit(it, venueId, true) }
        val currentVenueBoundaryTransition = mCurrentVenueIdMutableLiveData.value
        // Mirrors venueEntered. For example, a stored ENTER for venue "A" lets an exit from "A"
        // post EXIT, but an exit from "B" posts nothing.
        if (currentVenueBoundaryTransition == null || currentVenueBoundaryTransition.venueId == venueId
                && currentVenueBoundaryTransition.boundaryTransition != VenueBoundaryTransition.VENUE_EXIT) {
            val venueBoundaryTransition = VenueBoundaryTransition
                    .Builder()
                    .setBoundaryTransition(VenueBoundaryTransition.VENUE_EXIT)
                    .setVenueId(venueId)
                    .build()
            Log.d(TAG, "venueExited: venueId")
            mCurrentVenueIdMutableLiveData.postValue(venueBoundaryTransition)
        }
    }

    private fun setBackgroundMode(isInBackground: Boolean) {
    }

    private fun onBeaconEntered(beaconInfo: BeaconInfo?) {
        // Uses the last known location from the shared repository. When none is known, latitude,
        // longitude and accuracy are sent as 0.0, 0.0 and 0f.
        val location = LocationRepository.getInstance().locationLiveData.value as Location?
        var lat = 0.0
        var lon = 0.0
        var acc = 0f
        if (location != null) {
            lat = location.latitude
            lon = location.longitude
            acc = location.accuracy
        }
        // The final true marks an enter. beaconInfo is non-null here because the init-block
        // observer filters out nulls before calling.
        trackerDataProvider.trackBeaconChanged(
            beaconInfo!!.proximityUUID,
            beaconInfo.major,
            beaconInfo.minor,
            lat,
            lon,
            acc,
            true
        )
        if(trackerConfig.appDatabase != null) {
            trackerConfig.appDatabase?.let { BeaconLoggerRepository.logBeaconEnter(it, beaconInfo, true) }
        }
    }

    private fun onBeaconExited(beaconInfo: BeaconInfo?) {
        val location = LocationRepository.getInstance().locationLiveData.value as Location?
        var lat = 0.0
        var lon = 0.0
        var acc = 0f
        if (location != null) {
            lat = location.latitude
            lon = location.longitude
            acc = location.accuracy
        }
        // Same as onBeaconEntered except the final flag is false, marking an exit.
        trackerDataProvider.trackBeaconChanged(
            beaconInfo!!.proximityUUID,
            beaconInfo.major,
            beaconInfo.minor,
            lat,
            lon,
            acc,
            false
        )
        if(trackerConfig.appDatabase != null) {
            trackerConfig.appDatabase?.let { BeaconLoggerRepository.logBeaconExit(it, beaconInfo, true) }
        }
    }

    private fun onGeofenceEntered(id: String, latitude: Double, longitude: Double) {
        Log.d(TAG, "onGeofenceEntered: $id")
        // The entry is logged only when a tracker event listener is set and an app database
        // exists; the listener itself is not called.
        mTrackerEventListener?.let {
            val geofenceEntity: GeofenceEntity? = GeofenceEntity()
            geofenceEntity?.latitude = latitude
            geofenceEntity?.longitude = longitude
            geofenceEntity?.id = id

            geofenceEntity?.let { entity -> trackerConfig.appDatabase?.let { appDatabase ->
                    GeofenceLoggerRepository.logGeofenceEnter(appDatabase, entity, true) } }
        }
    }

    private fun onGeofenceExited(id: String, latitude: Double, longitude: Double) {
        Log.d(TAG, "onGeofenceExited: $id")
        mTrackerEventListener?.let {
            // Exit logging additionally requires TrackerModule.instance to be set; otherwise only
            // a warning is logged.
            if (TrackerModule.instance != null) {
                val geofenceEntity: GeofenceEntity?
                 geofenceEntity = GeofenceEntity()
                geofenceEntity?.latitude = latitude
                geofenceEntity?.longitude = longitude
                geofenceEntity?.id = id

                geofenceEntity?.let { entity -> trackerConfig.appDatabase?.let { appDatabase ->
                        GeofenceLoggerRepository.logGeofenceExit(appDatabase, entity, true) } }

            } else {
                Log.w(TAG, "onChanged: trackerModule is null")
            }
        }
    }

    init {

        // Assigned first so every later step in construction, including an immediate init(), can
        // use it.
        mCurrentVenueIdMutableLiveData = CurrentVenueIdLiveData.instance

        if (loadNetworkConfig) {
            // init() runs from whichever task listener fires, success or failure. Until then the
            // module stays uninitialized and lifecycle calls are ignored.
            val appConfigTask = trackerDataProvider.fetchAppConfig()
            appConfigTask.addOnSuccessListener { appConfig: AppConfig? ->
                val beaconConfig = appConfig?.beacon
                if (beaconConfig != null) {
                    val mils = 1000f
                    // Config values are in seconds and are converted to milliseconds. For example,
                    // 2.5 becomes 2500.
                    trackerConfig.foregroundScanPeriod = (beaconConfig.insideVenueForegroundScanPeriod * mils).toLong()
                    trackerConfig.foregroundBetweenScanPeriod = (beaconConfig.insideVenueForegroundBetweenScanPeriod * mils).toLong()
                    trackerConfig.backgroundScanPeriod = (beaconConfig.insideVenueBackgroundScanPeriod * mils).toLong()
                    trackerConfig.backgroundBetweenScanPeriod = (beaconConfig.insideVenueBackgroundBetweenScanPeriod * mils).toLong()
                    Log.i(TAG, "beaconConfig set from API: "
                        + "{ ForegroundScanPeriod = "
                        + trackerConfig.foregroundScanPeriod
                        + ", ForegroundBetweenScanPeriod = "
                        + trackerConfig.foregroundBetweenScanPeriod
                        + ", BackgroundScanPeriod = "
                        + trackerConfig.backgroundScanPeriod
                        + ", BackgroundBetweenScanPeriod = "
                        + trackerConfig.backgroundBetweenScanPeriod
                        + "}")
                }
                val mapModeConfig = appConfig?.mapModeLocationUpdates
                if (mapModeConfig != null) {
                    // fastestInterval is in seconds; 5 becomes 5000 ms. The distance filter is
                    // copied unchanged.
                    trackerConfig.locationUpdateFrequencyTime = mapModeConfig.fastestInterval * 1000L
                    trackerConfig.locationUpdateFrequencyDistance = mapModeConfig.distanceFilter
                    Log.i(TAG, "madModeCongi set from API: "
                        + "{ LocationUpdateFrequencyTime = "
                        + trackerConfig.locationUpdateFrequencyTime
                        + ", LocationUpdateFrequencyDistance = "
                        + trackerConfig.locationUpdateFrequencyDistance
                        + "}")
                }

                val locationNormalConfig = appConfig?.normalLocationUpdates
                if (locationNormalConfig != null) {
                    trackerConfig.locationUpdateFrequencyDistanceLow = locationNormalConfig.distanceFilter
                    trackerConfig.locationUpdateFrequencyTimeLow = locationNormalConfig.interval * 1000L
                    Log.i(TAG, "locationNormalConfig set from API: "
                        + "{ LocationUpdateFrequencyTimeLow = "
                        + trackerConfig.locationUpdateFrequencyTimeLow
                        + ", LocationUpdateFrequencyDistanceLow = "
                        + trackerConfig.locationUpdateFrequencyDistanceLow
                        + "}")
                }
                // -1f means keep the existing threshold. When appConfig is null the comparison is
                // null != -1f, which is true, so the block runs, skips the assignment and just
                // logs the current value.
                if (appConfig?.locationUpdateAccuracyThreshold != -1f) {
                    appConfig?.let { trackerConfig.locationAccuracyThreshold = it.locationUpdateAccuracyThreshold }
                    Log.i(TAG, "locationAccuracyThreshold set from Api: locationAccuracyThreshold = " + trackerConfig.locationAccuracyThreshold)
                }
                if (appConfig?.tracker != null) {
                    // Seconds to milliseconds: an uploadDelay of 30 becomes 30000.
                    trackerConfig.uploadDelay = appConfig.tracker.uploadDelay * 1000
                    Log.i(TAG, "uploadDelay set from Api: uploadDelay = " + trackerConfig.uploadDelay)
                }
                init()
            }
            appConfigTask.addOnFailureListener { init() }
        } else {
            // Without a network config, initialization happens synchronously with the current
            // trackerConfig.
            init()
        }

        //Repository Observers
        GeofenceRepository.instance.geofenceTransitionLiveData.observeForever { geofenceTransition: GeofenceTransitionEvent? ->
            geofenceTransition?.let {
                // Only ENTER and EXIT transitions are handled; any other transition type is
                // ignored.
                if (it.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    onGeofenceEntered(it.id, it.location.lat, it.location.lon)
                }
                if (it.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    onGeofenceExited(it.id, it.location.lat, it.location.lon)
                }
            }
        }

        // These observers are registered at construction, even before init() finishes, and are
        // never removed.
        beaconRepository?.onBeaconExitedLiveData?.observeForever { beaconInfo ->
            beaconInfo?.let { onBeaconExited(it) }
        }

        beaconRepository?.onBeaconEnteredLiveData?.observeForever { beaconInfo ->
            beaconInfo?.let { onBeaconEntered(it) }
        }

    }

    private fun init() {
        // A new LocationTracker is built from trackerConfig as it stands now, so values fetched
        // from the API take effect here. The module registers itself for venue events.
        locationTracker = LocationTracker(context, trackerDataProvider, trackerConfig, positionTracker)
        locationTracker!!.setLocationEventListener(this)

        isBeaconManagerInitialized = initBeaconManager()
        // Must be set before start(), which returns immediately while it is false.
        isInitialized = true

        start()
        // Applies any map mode set before the tracker existed.
        locationTracker!!.setMapModeEnabled(mapModeEnabled)

        // Registered once per init() call; the handler only forwards non-null values.
        BackgroundStatusLiveData.getInstance().observeForever { isInBackground ->
            if (isInBackground != null) {
                setBackgroundMode(isInBackground)
            }
        }
    }
}
