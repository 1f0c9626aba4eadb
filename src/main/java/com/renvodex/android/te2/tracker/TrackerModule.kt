/*
 * Turns location, beacon, geofence, network, Bluetooth and venue-boundary signals into tracking
 * calls on one DefaultTrackerDataProvider, plus optional database logs and TrackerEventListener
 * callbacks. The init block builds the data provider and SystemTracker first, then registers
 * forever-observers on the repositories' LiveData. If no multi-venue URL is configured, it creates
 * one SingleVenueTrackerModule up front. Otherwise it waits for CurrentVenueIdLiveData transitions
 * and builds or drops that module per venue. start/stop only attach or detach the Bluetooth and
 * location-state observers and forward to the venue module. Several getters report the venue
 * module's state instead of this object's whenever one exists.
 */
package com.renvodex.android.te2.tracker

import android.content.Context
import android.location.Location
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.location.Geofence
import com.renvodex.android.te2.tracker.dataprovider.DefaultTrackerDataProvider
import com.renvodex.android.te2.tracker.dataprovider.TrackerDataProvider
import com.renvodex.android.te2.tracker.location.GeofenceRepository
import com.renvodex.android.te2.tracker.location.GeofenceTransitionEvent
import com.renvodex.android.te2.tracker.location.LocationEventListener
import com.renvodex.android.te2.tracker.location.LocationRepository
import com.renvodex.android.te2.tracker.location.LocationValidator
import com.renvodex.android.te2.tracker.location.PositionTracker
import com.renvodex.android.te2.tracker.location.beacon.BeaconRepository
import com.renvodex.android.te2.tracker.logger.beacons.BeaconLoggerRepository
import com.renvodex.android.te2.tracker.logger.geofence.GeofenceLoggerRepository
import com.renvodex.android.te2.tracker.logger.locationpermission.LocationPermissionsRepository
import com.renvodex.android.te2.tracker.logger.locationpermission.PermissionStaticsLiveDataRepository
import com.renvodex.android.te2.tracker.logger.venuemonitor.VenueMonitorRepository
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.multivenue.MultiVenueMonitoringWorker
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition
import com.renvodex.android.te2.tracker.standingoffer.StandingOfferWorker
import com.renvodex.android.te2.tracker.system.BackgroundStatusLiveData
import com.renvodex.android.te2.tracker.system.SystemTracker
import com.renvodex.android.te2.tracker.system.location.LocationState
import com.renvodex.android.te2.tracker.system.network.NetworkDetails
import com.renvodex.android.te2.tracker.system.network.NetworkDetailsLiveData
import com.renvodex.android.te2.tracker.system.network.NetworkDetailsRepository
import com.renvodex.te2.core.entity.GeofenceEntity
import com.renvodex.te2.core.entity.LocationPermissionsEntity
import com.renvodex.te2.core.model.BeaconInfo
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageActionState
import com.renvodex.te2.core.model.RegionEvent

/**
 * Implements LocationEventListener, whose venueEntered/venueExited are also invoked from the
 * venue-boundary observer set up in init.
 */
class TrackerModule internal constructor(
    private val context: Context,
    val trackerConfig: TrackerConfig,
    loadNetworkConfig: Boolean
) : LocationEventListener {
    /**
     * Created first in init because almost every observer and venue module below captures it; each
     * SingleVenueTrackerModule receives this same instance.
     */
    private val trackerDataProvider: DefaultTrackerDataProvider

    /**
     * Makes start/stop idempotent. The venue observer also reads it to decide whether a freshly
     * built venue module should start immediately.
     */
    private var started = false
    private val systemTracker: SystemTracker
    // Location Observers
    private var currentLocationObserver: Observer<Location>? = null
    /**
     * Attached only between start() and stop(), unlike the observers registered with
     * observeForever in init.
     */
    private val mLocationStateObserver: Observer<LocationState>
    private val mBackgroundStateObserver: Observer<Boolean>
    private val networkAccessAvailableMutableLiveData = MutableLiveData<Boolean>()
    private val bluetoothAccessMutableLiveData = MutableLiveData<Boolean>()
    private val locationAccessMutableLiveData = MutableLiveData<Boolean>()
    /**
     * Read-only view of the value computed by handleLocationState.
     */
    val locationAccessLiveData: LiveData<Boolean> = locationAccessMutableLiveData
    /**
     * Posted on every venue enter/exit, even when no TrackerEventListener is set.
     */
    private val venueEnteredMutableLiveData = MutableLiveData<String>()
    private val venueExitedMutableLiveData = MutableLiveData<String>()
    private val mBackgroundStatusLiveData: BackgroundStatusLiveData = BackgroundStatusLiveData.getInstance()
    private val mBluetoothObserver: Observer<Boolean>
    /**
     * Null when beacon scanning is disabled in the config; the beacon observers in init are
     * skipped in that case.
     */
    private val beaconRepository: BeaconRepository?
    private val backgroundPowerSaver: AltBeaconBackgroundPowerSaver?
    val locationLiveData: LiveData<Location>
    private val mPositionTracker: PositionTracker?
    var currentLocationPermissionsLiveData: LiveData<LocationPermissionsEntity>? = null
        private set
    /**
     * Stays null until setTrackerEventListener is called; the observers use safe calls, so
     * listener callbacks raised before then are dropped.
     */
    private var mTrackerEventListener: TrackerEventListener? = null
    private var isMapModuleEnabled = false
    private val mObservedBeaconLiveData: LiveData<BeaconInfo?>?

    // Network access - EventListener
    var networkDetailsLiveData: NetworkDetailsLiveData
    /**
     * Non-null only in multi-venue mode, i.e. when trackerConfig.multiVenueUrl is set.
     */
    private val mVenueIdObserver: Observer<VenueBoundaryTransition?>?
    private var mSingleVenueTrackerModule: SingleVenueTrackerModule? = null

    val currentVenueIdLiveData: CurrentVenueIdLiveData
        get() = CurrentVenueIdLiveData.instance

    val geofenceRepository: GeofenceRepository
        get() = GeofenceRepository.instance

    /**
     * While a venue module exists its own started state wins; in multi-venue mode after an exit
     * the module is null, so this falls back to the local flag.
     */
    val isStarted: Boolean
        get() = if (mSingleVenueTrackerModule != null) mSingleVenueTrackerModule!!.isStarted else started

    /**
     * Same delegation rule as isStarted, with SystemTracker as the fallback source.
     */
    val isLocationOn: Boolean
        get() = if (mSingleVenueTrackerModule != null) mSingleVenueTrackerModule!!.isLocationOn else systemTracker.isLocationOn

    /**
     * Has no effect unless a venue module currently exists.
     */
    fun restart() {
        if (mSingleVenueTrackerModule != null) {
            mSingleVenueTrackerModule!!.restart()
        }
    }

    /**
     * Repeated calls skip the setup block, but the permission refresh at the end still runs on
     * every call.
     */
    fun start() {
        if (!started) {
            started = true
            val multiVenueUrl = trackerConfig.multiVenueUrl
            if (multiVenueUrl != null) {
                // Kicks off multi-venue monitoring; the first ENTER transition it produces will
                // create the venue module.
                MultiVenueMonitoringWorker.queueWork(multiVenueUrl, context)
            }
            systemTracker.bluetoothStateLiveData.observeForever(mBluetoothObserver)
            systemTracker.locationStateLiveData.observeForever(mLocationStateObserver)

            // In multi-venue mode this is usually still null here; a module created later is
            // started by the venue observer because started is already true.
            if (mSingleVenueTrackerModule != null) {
                mSingleVenueTrackerModule!!.start()
            }
        }
        // Outside the guard so that calling start() again, for example after a permission prompt,
        // re-checks permissions.
        LocationRepository.getInstance().permissionsMayHaveChanged()
    }

    /**
     * Access counts as available only when both coarse and fine permission are granted and at
     * least one provider is on. Example: both permissions granted, GPS off, network on gives true;
     * fine permission missing gives false whatever the providers say.
     */
    private fun handleLocationState(
        locationState: LocationState?,
        trackerDataProvider: DefaultTrackerDataProvider?,
        systemTracker: SystemTracker?
    ) {
        // Any null input leaves the previously posted value unchanged.
        if (locationState == null || trackerDataProvider == null || systemTracker == null) {
            return
        }
        val gpsEnabled = LocationState.STATE_GPS_PROVIDER.isEnabled(locationState)
        val networkEnabled = LocationState.STATE_NETWORK_PROVIDER.isEnabled(locationState)
        val enabled = (
                systemTracker.hasCoarseLocationPermission() && systemTracker.hasFineLocationPermission() && (gpsEnabled || networkEnabled)
                )
        // postValue hands the value to the main thread, so quick successive posts may collapse
        // into the latest one.
        locationAccessMutableLiveData.postValue(enabled)
    }

    /**
     * Only undoes what start() attached; the forever-observers registered in init keep receiving
     * and tracking events after stop().
     */
    fun stop() {
        if (started) {
            started = false
            systemTracker.bluetoothStateLiveData.removeObserver(mBluetoothObserver)
            systemTracker.locationStateLiveData.removeObserver(mLocationStateObserver)
            mSingleVenueTrackerModule?.stop()
        }
    }

    fun logRequestPermissionsData() {
        val database = trackerConfig.appDatabase
        if (database != null) {
            PermissionStaticsLiveDataRepository.logRequestPermissionsData(database, context)
        }
    }

    /**
     * The flag is remembered so that a venue module created later receives the same mode (see the
     * venue observer).
     */
    fun setMapModeEnabled(enabled: Boolean) {
        isMapModuleEnabled = enabled
        if (mSingleVenueTrackerModule != null) {
            mSingleVenueTrackerModule!!.setMapModeEnabled(enabled)
        } else {
            mPositionTracker!!.setMapModeEnabled(isMapModuleEnabled)
        }
        LocationRepository.getInstance().mapModeEnabled = enabled
    }

    /**
     * This and the next two methods pass straight through to the data provider without touching
     * module state.
     */
    fun postMessageAction(message: Message, action: MessageActionState) {
        trackerDataProvider.trackMessageAction(message, action)
    }

    fun postCouponAction(message: Message) {
        trackerDataProvider.trackCouponAction(message)
    }

    fun postAppNotificationState() {
        Log.d(TAG, "postAppNotificationState")
        trackerDataProvider.trackAppNotificationState()
    }

    /**
     * Also forwarded to the current venue module; modules built afterwards get the stored listener
     * when they are created.
     */
    fun setTrackerEventListener(listener: TrackerEventListener) {
        mTrackerEventListener = listener
        if (listener != null && mSingleVenueTrackerModule != null) {
            mSingleVenueTrackerModule!!.setTrackerEventListener(listener)
        }
    }

    /**
     * The listener call and the database log happen only when a listener is set; the LiveData post
     * always happens.
     */
    override fun venueEntered(venueId: String) {
        Log.d(TAG, "venueEntered: $venueId")
        if (mTrackerEventListener != null) {
            mTrackerEventListener!!.venueEntered(venueId)
            if (trackerConfig.appDatabase != null) {
                VenueMonitorRepository.monitorVenueEnter(trackerConfig.appDatabase, venueId, false)
            }
        }
        venueEnteredMutableLiveData.postValue(venueId)
    }

    /**
     * Mirrors venueEntered: the listener call and the exit log depend on a listener being set.
     */
    override fun venueExited(venueId: String) {
        Log.d(TAG, "venueExited: called")
        if (mTrackerEventListener != null) {
            mTrackerEventListener!!.venueExited(venueId)
            if (trackerConfig.appDatabase != null) {
                VenueMonitorRepository.monitorVenueExit(trackerConfig.appDatabase, venueId, false)
            }
        }
        venueExitedMutableLiveData.postValue(venueId)
    }

    /**
     * Reached from both the observed-beacon and the beacon-entered observers in init, so one
     * beacon can be reported by either path. Without a current fix it reports lat 0.0, lon 0.0,
     * accuracy 0 instead of skipping the event.
     */
    fun onBeaconEntered(beaconInfo: BeaconInfo?) {
        if (beaconInfo == null) {
            Log.d(TAG, "onBeaconEntered: beacon is null")
        }
        if (beaconInfo != null) {
            Log.d(
                TAG,
                "onBeaconEntered: " + beaconInfo.proximityUUID + " M= " + beaconInfo.major + " m= " + beaconInfo.minor
            )
            val location = LocationRepository.getInstance().locationLiveData.value
            var lat = 0.0
            var lon = 0.0
            var accuracy = 0f
            if (location != null) {
                lat = location.latitude
                lon = location.longitude
                accuracy = location.accuracy
            }

            // The final true marks an entry; onBeaconExited sends the same call with false.
            trackerDataProvider.trackBeaconChanged(
                beaconInfo.proximityUUID,
                beaconInfo.major,
                beaconInfo.minor,
                lat,
                lon,
                accuracy,
                true
            )

            if (trackerConfig.appDatabase != null) {
                BeaconLoggerRepository.logBeaconEnter(trackerConfig.appDatabase, beaconInfo, false)
            }
        }
    }

    /**
     * Unlike onBeaconEntered, this does not call the data provider directly but queues
     * StandingOfferWorker with the same beacon and location fields, using the 0/0/0 fallback when
     * there is no fix.
     */
    fun onBeaconStandingOffer(beaconInfo: BeaconInfo?) {
        if (beaconInfo == null) {
            Log.d(TAG, "onBeaconStandingOffer: beacon is null")
        }
        if (beaconInfo != null) {
            Log.d(
                TAG,
                "onBeaconStandingOffer: " + beaconInfo.proximityUUID + " M= " + beaconInfo.major + " m= " + beaconInfo.minor
            )
            val location = LocationRepository.getInstance().locationLiveData.value
            var lat = 0.0
            var lon = 0.0
            var accuracy = 0f
            if (location != null) {
                lat = location.latitude
                lon = location.longitude
                accuracy = location.accuracy
            }

            StandingOfferWorker.queueStandingOffer(
                beaconInfo.proximityUUID,
                beaconInfo.major,
                beaconInfo.minor,
                lat,
                lon,
                accuracy,
                context
            )

            if (trackerConfig.appDatabase != null) {
                BeaconLoggerRepository.logBeaconStandingOffer(trackerConfig.appDatabase, beaconInfo)
            }
        }
    }

    /**
     * Suspend overload that takes plain fields and forwards them to trackBeaconStandingOffer;
     * internal, so only callers in this module can reach it.
     */
    internal suspend fun onBeaconStandingOffer(
        proximityUUID: String,
        major: Int,
        minor: Int,
        latitude: Double,
        longitude: Double,
        accuracy: Float
    ) {
        trackerDataProvider.trackBeaconStandingOffer(proximityUUID, major, minor, latitude, longitude, accuracy)
    }

    /**
     * Only reached through the beacon-exited observer registered in init.
     */
    private fun onBeaconExited(beaconInfo: BeaconInfo?) {
        if (beaconInfo == null) {
            Log.d(TAG, "onBeaconExited: beacon is null")
        }
        if (beaconInfo != null) {
            Log.d(
                TAG,
                "onBeaconExited: " + beaconInfo.proximityUUID + " M= " + beaconInfo.major + " m= " + beaconInfo.minor
            )
            Log.d(TAG, "onBeaconExited: Sending beacon exited")
            var lat = 0.0
            var lon = 0.0
            var accuracy = 0f
            val location = LocationRepository.getInstance().locationLiveData.value
            if (location != null) {
                lat = location.latitude
                lon = location.longitude
                accuracy = location.accuracy
            }

            trackerDataProvider.trackBeaconChanged(
                beaconInfo.proximityUUID,
                beaconInfo.major,
                beaconInfo.minor,
                lat,
                lon,
                accuracy,
                false
            )
            if (trackerConfig.appDatabase != null) {
                BeaconLoggerRepository.logBeaconExit(trackerConfig.appDatabase, beaconInfo, false)
            }
        }
    }

    /**
     * Geofence transitions are only written to the database; nothing is sent through the data
     * provider, and without a database the method only logs.
     */
    fun onGeofenceEntered(id: String, latitude: Double, longitude: Double) {
        Log.d(TAG, "onGeofenceEntered: $id")
        val geofenceEntity = GeofenceEntity()
        geofenceEntity.latitude = latitude
        geofenceEntity.longitude = longitude
        geofenceEntity.id = id
        if (trackerConfig.appDatabase != null) {
            GeofenceLoggerRepository.logGeofenceEnter(trackerConfig.appDatabase, geofenceEntity, false)
        }
    }

    /**
     * Exit counterpart of onGeofenceEntered, reached from the geofence-transition observer.
     */
    private fun onGeofenceExited(id: String, latitude: Double, longitude: Double) {
        Log.d(TAG, "onGeofenceExited: $id")
        val geofenceEntity = GeofenceEntity()
        geofenceEntity.latitude = latitude
        geofenceEntity.longitude = longitude
        geofenceEntity.id = id

        if (trackerConfig.appDatabase != null) {
            GeofenceLoggerRepository.logGeofenceExit(trackerConfig.appDatabase, geofenceEntity, false)
        }
    }

    /**
     * Called once from init. Each non-null fix that LocationValidator accepts is forwarded as a
     * location update, so filtering rules live in the validator.
     */
    private fun observeLiveLocationUpdates() {
        currentLocationObserver = Observer { location ->
            if (location == null) {
                return@Observer
            }
            val db = trackerConfig.appDatabase
            if (trackerDataProvider != null && LocationValidator.isValidLocationUpdate(location, trackerConfig)) {
                trackerDataProvider.trackLocationUpdated(
                    location.latitude,
                    location.longitude,
                    location.accuracy
                )
            }
        }

        // The observer is kept in a field, so its reference is held beyond this call.
        locationLiveData.observeForever(currentLocationObserver!!)
    }

    companion object {
        /**
         * Assigned during construction, so the most recently constructed module replaces any
         * earlier one.
         */
        var instance: TrackerModule? = null
        private const val TAG = "TrackerModule"
    }

    /**
     * Order matters here. The data provider and SystemTracker must exist before the observers that
     * capture them. LocationRepository.init must run before getInstance. The venue module needs
     * the position tracker taken from that repository.
     */
    init {
        trackerDataProvider = DefaultTrackerDataProvider(trackerConfig)
        systemTracker = SystemTracker(context, trackerDataProvider)

        mLocationStateObserver = Observer { locationState -> handleLocationState(locationState, trackerDataProvider, systemTracker) }
        // Stops position tracking when the background status becomes true; nothing in this class
        // restarts it on false.
        mBackgroundStateObserver = Observer { aBoolean ->
            if (aBoolean != null && mPositionTracker != null) {
                if (aBoolean) {
                    mPositionTracker.stop()
                }
            }
        }
        // Reports the new Bluetooth state to the listener and to the LiveData. It only runs
        // between start() and stop().
        mBluetoothObserver = Observer { enabled ->
            if (enabled != null) {
                mTrackerEventListener?.bluetoothAccessChanged(enabled)
                bluetoothAccessMutableLiveData.postValue(enabled)
            }
        }

        // Shared singleton repository, or null when beacon scanning is off; passed to every venue
        // module.
        beaconRepository = if (trackerConfig.beaconScanningEnabled) BeaconRepository.getInstance(context) else null
        instance = this
        if (trackerConfig.beaconScanningEnabled) {
            backgroundPowerSaver = AltBeaconBackgroundPowerSaver(context)
        } else {
            backgroundPowerSaver = null
        }
        // Must come before getInstance on the next line and before the position tracker is read.
        LocationRepository.init(context, trackerConfig)
        val locationRepository = LocationRepository.getInstance()
        locationLiveData = locationRepository.locationLiveData
        // Only set when a database is configured. The forever-observer near the end relies on this
        // same condition before using !!.
        if (trackerConfig.appDatabase != null) {
            currentLocationPermissionsLiveData =
                LocationPermissionsRepository.getInstance(context, trackerConfig.appDatabase)
                    .locationPermissionsMutableLiveData
        }
        mPositionTracker = locationRepository.positionTracker


        // Every non-null observed beacon is treated as an entry and goes through onBeaconEntered.
        if (trackerConfig.beaconScanningEnabled) {
            mObservedBeaconLiveData = beaconRepository?.observedBeaconLiveData
            mObservedBeaconLiveData?.observeForever { beaconInfo ->
                if (beaconInfo != null) {
                    Log.d(
                        TAG,
                        "ObservedBeaconLiveData onChanged: uuid = " + beaconInfo.proximityUUID + " M = " + beaconInfo.major + " m= " + beaconInfo.minor
                    )
                    onBeaconEntered(beaconInfo)
                }
            }
        } else {
            mObservedBeaconLiveData = null
        }

        // Registered for the whole lifetime of this object; stop() does not remove it.
        mBackgroundStatusLiveData.observeForever(mBackgroundStateObserver)

        networkDetailsLiveData =
            NetworkDetailsRepository.instance.getNetworkDetailsLiveData(
            context
        )
        // Network changes reach the listener and the LiveData whether or not start() has been
        // called.
        networkDetailsLiveData.observeForever { networkDetails ->
            if (networkDetails != null) {
                mTrackerEventListener?.networkAccessChanged(networkDetails.isConnected)
                networkAccessAvailableMutableLiveData.postValue(networkDetails.isConnected)
            }
        }

        // Multi-venue mode: the venue module is created and discarded by boundary transitions
        // instead of being built here.
        val multiVenueUrl = trackerConfig.multiVenueUrl
        if (multiVenueUrl != null) {
            // Example: ENTER "A" while a module for "B" runs. The B module is stopped and dropped,
            // venueId becomes "A", a new module is built and given the listener, started if
            // started is true, and given the map mode. Then the enter is reported and tracked with
            // the last known location. On EXIT the module stays null, monitoring is re-queued, and
            // the exit is reported and tracked.
            mVenueIdObserver = Observer { venueBoundaryTransition ->
                if (venueBoundaryTransition != null) {
                    val venueIdEnteredOrExited = venueBoundaryTransition.venueId
                    if (!TextUtils.isEmpty(venueIdEnteredOrExited)) {
                        Log.d(TAG, "onChanged: We have entered $venueIdEnteredOrExited")

                        // Stopped before the reference is dropped, otherwise its observers would
                        // keep running with nothing able to stop them.
                        if (mSingleVenueTrackerModule != null && mSingleVenueTrackerModule!!.isStarted) {
                            mSingleVenueTrackerModule?.stop()
                        }
                        // Cleared for both ENTER and EXIT; on EXIT it stays null, so the getters
                        // fall back to this module's own state.
                        mSingleVenueTrackerModule = null
                        if (venueBoundaryTransition.boundaryTransition == VenueBoundaryTransition.VENUE_ENTER) {
                            // Written to the shared config before the new module is built from
                            // that same config object.
                            trackerConfig.venueId = venueIdEnteredOrExited
                            mSingleVenueTrackerModule =
                                SingleVenueTrackerModule(
                                    context,
                                    beaconRepository,
                                    trackerConfig,
                                    trackerDataProvider,
                                    systemTracker,
                                    mPositionTracker,
                                    loadNetworkConfig
                                )
                            if (mTrackerEventListener != null) {
                                mSingleVenueTrackerModule!!.setTrackerEventListener(mTrackerEventListener!!)
                            }
                            if (started) {
                                mSingleVenueTrackerModule?.start()
                            }
                            mSingleVenueTrackerModule?.setMapModeEnabled(isMapModuleEnabled)
                            venueEntered(venueIdEnteredOrExited)
                            val regionEvent =
                                RegionEvent(
                                    trackerConfig.appId,
                                    trackerConfig.appUserId,
                                    trackerConfig.version,
                                    trackerConfig.pushDeviceToken,
                                    LocationRepository.getInstance().lastLat,
                                    LocationRepository.getInstance().lastLong,
                                    LocationRepository.getInstance().lastAccuracy
                                )
                            // Sent with true for an entry; the EXIT branch sends false with a
                            // RegionEvent built the same way.
                            trackerDataProvider.trackVenueEnterExit(venueIdEnteredOrExited, true, regionEvent)
                        } else if (venueBoundaryTransition.boundaryTransition == VenueBoundaryTransition.VENUE_EXIT) {
                            // Restarts multi-venue monitoring after leaving a venue so that the
                            // next venue can be detected.
                            MultiVenueMonitoringWorker.queueWork(multiVenueUrl, context)
                            venueExited(venueIdEnteredOrExited)
                            val regionEvent =
                                RegionEvent(
                                    trackerConfig.appId,
                                    trackerConfig.appUserId,
                                    trackerConfig.version,
                                    trackerConfig.pushDeviceToken,
                                    LocationRepository.getInstance().lastLat,
                                    LocationRepository.getInstance().lastLong,
                                    LocationRepository.getInstance().lastAccuracy
                                )
                            trackerDataProvider.trackVenueEnterExit(venueIdEnteredOrExited, false, regionEvent)
                        }
                    }
                }
            }
            CurrentVenueIdLiveData.instance.observeForever(mVenueIdObserver)
        } else {
            mVenueIdObserver = null
            // Single-venue mode: one module is built here and never replaced; it stays idle until
            // start() is called.
            mSingleVenueTrackerModule = SingleVenueTrackerModule(
                context, beaconRepository, trackerConfig, trackerDataProvider,
                systemTracker, mPositionTracker, loadNetworkConfig
            )
            if (mTrackerEventListener != null) {
                mSingleVenueTrackerModule!!.setTrackerEventListener(mTrackerEventListener!!)
            }
        }

        if (trackerConfig.appDatabase != null) {
            currentLocationPermissionsLiveData!!.observeForever { locationPermissionsEntity ->
                Log.d(TAG, "onChanged: ")
                // A null permissions entity triggers logging of the request-permissions data.
                if (locationPermissionsEntity == null) {
                    // Track it
                    PermissionStaticsLiveDataRepository.logRequestPermissionsData(
                        trackerConfig.appDatabase, context
                    )
                }
            }
        }

        // Registers the location observer once, as part of construction.
        observeLiveLocationUpdates()

        // Only ENTER and EXIT transitions are handled; any other transition value is ignored.
        GeofenceRepository.instance
            .geofenceTransitionLiveData.observeForever { geofenceTransitionEvent ->
            if (geofenceTransitionEvent != null) {
                val geofenceTransition = geofenceTransitionEvent.geofenceTransition
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    onGeofenceEntered(
                        geofenceTransitionEvent.id,
                        geofenceTransitionEvent.location.lat,
                        geofenceTransitionEvent.location.lon
                    )
                }
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    onGeofenceExited(
                        geofenceTransitionEvent.id,
                        geofenceTransitionEvent.location.lat,
                        geofenceTransitionEvent.location.lon
                    )
                }
            }
        }

        // Beacon exits are observed for the module's whole lifetime, independent of start/stop.
        if (beaconRepository != null) {
            val onBeaconExitedLiveData = beaconRepository.onBeaconExitedLiveData
            onBeaconExitedLiveData?.observeForever { beaconInfo ->
                if (beaconInfo != null) {
                    onBeaconExited(beaconInfo)
                }
            }
        }

        // A second route into onBeaconEntered, alongside the observed-beacon observer registered
        // earlier.
        if (beaconRepository != null) {
            val onBeaconEnteredLiveData = beaconRepository.onBeaconEnteredLiveData
            onBeaconEnteredLiveData?.observeForever { beaconInfo ->
                if (beaconInfo != null) {
                    onBeaconEntered(beaconInfo)
                }
            }
        }
    }
}
