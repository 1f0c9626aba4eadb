/*
 * Decides whether the device is inside one configured venue by combining the venue geofence, raw
 * location updates and beacon sightings, and reports venue and beacon changes to an optional
 * listener and to the data provider. Construction fetches beacon lists when beacon scanning is
 * enabled and Bluetooth is on, gets the geofence tracker, and subscribes to the geofence, beacon
 * and location LiveData streams. The permission setters and the background-status observer then
 * start or stop the position, geofence and beacon trackers. The beacon tracker only starts once
 * the geofence tracker runs and valid beacons exist. The isOutOfVenue flag and the
 * outVenueGeofences list are shared across handlers: the list is removed from the geofence tracker
 * on venue entry and added back on exit.
 */
package com.renvodex.android.te2.tracker.location

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.Location
import android.util.Log
import androidx.lifecycle.Observer
import com.google.android.gms.location.Geofence
import com.google.android.gms.tasks.OnSuccessListener
import com.renvodex.android.te2.tracker.TrackerConfig
import com.renvodex.android.te2.tracker.dataprovider.TrackerDataProvider
import com.renvodex.android.te2.tracker.location.beacon.BeaconRepository
import com.renvodex.android.te2.tracker.location.beacon.BeaconTracker
import com.renvodex.android.te2.tracker.system.BackgroundStatusLiveData
import com.renvodex.te2.core.model.BeaconInfo
import com.renvodex.te2.core.model.GeofenceInfo
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.RegionEvent
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * As a CoroutineScope, it runs fetchGeofences on Dispatchers.Default under its own Job.
 */
class LocationTracker(context: Context, private val trackerDataProvider: TrackerDataProvider, private val trackerConfig: TrackerConfig, private val positionTracker: PositionTracker) : CoroutineScope {

    private var mLocationEventListener: LocationEventListener? = null
    private var geofenceTracker: GeofenceTracker? = null

    /**
     * All three permission flags start false, so no tracker starts until the matching setter
     * enables it. hasNetworkPermission is still false while init runs, so geofences are first
     * fetched from setHasNetworkPermission(true).
     */
    private var hasBluetoothPermission = false
    private var hasLocationPermission = false
    private var hasNetworkPermission = false

    private val mBackgroundStatusLiveData : BackgroundStatusLiveData

    /**
     * The getter reads job at call time, so declaring job below it is fine.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default
    private val job: CompletableJob = Job()

    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * The lazy value is computed once. If Bluetooth is off or scanning is disabled at first
     * access, this stays null for the object's lifetime, and every beacon start and stop becomes a
     * no-op.
     */
    private val beaconTracker: BeaconTracker? by lazy {
        if (trackerConfig.beaconScanningEnabled && bluetoothAdapter?.isEnabled == true) {
            BeaconTracker.getInstance(context)
        } else null
    }

    /**
     * A synchronized list, because fetchGeofences fills it off the main thread. Whole-list passes
     * to the geofence tracker hold its lock so the tracker never sees a half-replaced list. It
     * never contains the venue geofence itself.
     */
    private val outVenueGeofences = Collections.synchronizedList(mutableListOf<GeofenceInfo>())
    /**
     * Valid beacons from fetchBeacons; the set removes duplicates by BeaconInfo equality and is
     * never cleared. startBeaconTracker refuses to start while it is empty.
     */
    private val beacons: MutableSet<BeaconInfo> = HashSet()
    /**
     * Valid beacons of all POIs; onBeaconEntered searches this set to decide whether a sighting
     * means the device is inside the venue.
     */
    private val poiAllBeacons: MutableSet<BeaconInfo> = HashSet()

    /**
     * Starts true, so the first in-venue signal counts as an entry; trackVenueEnterExit only acts
     * when this flag changes.
     */
    private var isOutOfVenue = true

    private val mContext: Context
    /**
     * Starts true, so the position tracker waits until the background observer reports the app is
     * in the foreground.
     */
    private var mIsInBackground = true

    /**
     * Null values are ignored, so the current state is kept until a real Boolean arrives.
     */
    private val mBackgroundStatusObserver = Observer<Boolean> { isInBackground ->
            if (isInBackground != null) {
                setInBackground(isInBackground)
            }
    }

    // **********************************************************************************
    // Callbacks
    // **********************************************************************************
    private val beaconListOnSuccessListener: OnSuccessListener<List<BeaconInfo>> by lazy { OnSuccessListener<List<BeaconInfo>> { result ->
        if (result != null && !result.isEmpty()) {
            // Only entries that pass isValidUUID are kept. The whole accumulated set is registered
            // again, not just this result.
            for (beaconInfo in result) {
                if (isValidUUID(beaconInfo.proximityUUID)) {
                    beacons.add(beaconInfo)
                } else {
                    Log.e(TAG, "LocationTracker.beaconDataCallback.onData(): invalid beacon from fetchBeacons" + "  beacon uuid = " + beaconInfo.proximityUUID)
                }
            }

            if (beaconTracker != null) {
                beaconTracker!!.registerBeacons(beacons.toList())
            }
        }

        // Called even for an empty or null result; startBeaconTracker still checks all its own
        // conditions.
        startBeaconTracker()
    } }

    /**
     * Collects the valid beacons of all fetched POIs and registers them with the beacon tracker
     */
    private val poiListOnSuccessListener = OnSuccessListener<List<Poi>> { result ->
        if (result != null && !result.isEmpty()) {
            for (poi in result) {
                for (beaconInfo in poi.beacons) {
                    if (isValidUUID(beaconInfo.proximityUUID)) {
                        poiAllBeacons.add(beaconInfo)
                    } else {
                        Log.e(TAG, "LocationTracker.poiAllBeaconDataCallback.onData(): invalid beacon from fetchBeacons" + "  beacon uuid = " + beaconInfo.proximityUUID)
                    }
                }
            }

            if (beaconTracker != null) {
                beaconTracker!!.registerBeacons(poiAllBeacons.toList())
            }
        }
        // startBeaconTracker checks beacons, not poiAllBeacons, so POI beacons alone never start
        // scanning.
        startBeaconTracker()
    }

    init {
        mContext = context.applicationContext
        mBackgroundStatusLiveData = BackgroundStatusLiveData.getInstance()

        // Same condition as the beaconTracker initializer; reading bluetoothAdapter here
        // initializes that lazy value.
        if (trackerConfig.beaconScanningEnabled && bluetoothAdapter?.isEnabled == true) {
            trackerDataProvider.fetchBeacons().addOnSuccessListener(beaconListOnSuccessListener)
            trackerDataProvider.fetchPoiAllBeacons().addOnSuccessListener(poiListOnSuccessListener)
        }

        // Must run before the observers below: the geofence handlers and isStarted dereference
        // geofenceTracker with !!.
        initGeofenceTracker(context)

        // Set up listeners for location, geofence, beacon events
        GeofenceRepository.instance.geofenceTransitionLiveData.observeForever { geofenceEvent ->
            geofenceEvent?.let {
                // Only enter and exit transitions are handled; any other transition type is
                // dropped.
                if (geofenceEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    onGeofenceEntered(geofenceEvent.id, geofenceEvent.location.lat, geofenceEvent.location.lon, geofenceEvent.location.horizontalAccuracy)
                }
                if (geofenceEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    onGeofenceExited(geofenceEvent.id, geofenceEvent.location.lat, geofenceEvent.location.lon, geofenceEvent.location.horizontalAccuracy)
                }
            }
        }
        if (trackerConfig.beaconScanningEnabled) {
            BeaconRepository.getInstance(context).onBeaconExitedLiveData.observeForever { beaconExited -> beaconExited?.let(this@LocationTracker::onBeaconExited) }
            BeaconRepository.getInstance(context).onBeaconEnteredLiveData.observeForever { beaconEntered -> beaconEntered?.let(this@LocationTracker::onBeaconEntered) }
        }
        // Every location update, including null, is forwarded with the configured venue id;
        // onLocationChanged ignores null.
        LocationRepository.getInstance().locationLiveData.observeForever { location -> onLocationChanged(trackerConfig.venueId, location) }
    }

    companion object {
        private const val TAG = "LocationTracker"
    }

    /**
     * Returns true if tracker is started and returns false otherwise
     *
     * @return started
     */
    val isStarted: Boolean
        get() = positionTracker.isStarted && geofenceTracker!!.isStarted

    /**
     * Start the position and geofence tracker
     */
    fun start() {
        // The geofence tracker is started before the beacon tracker, because startBeaconTracker
        // requires geofenceTracker to be running. The geofence tracker starts only if a venue
        // geofence is already known.
        startPositionTracker()
        startGeofenceTracker()
        startBeaconTracker()
        // LiveData delivers its current value to a newly added observer, so a known foreground
        // state can start the position tracker right away.
        mBackgroundStatusLiveData.observeForever(mBackgroundStatusObserver)
    }

    private fun setInBackground(isInBackground: Boolean) {
        mIsInBackground = isInBackground
        if (isInBackground) {
            // stop tracking if the user is in the background.
            stopPositionTracker()
        } else { // start
            startPositionTracker()
        }
    }

    /**
     * Re-sends the last position cached in LocationRepository without waiting for a new fix.
     */
    fun forceLocationUpdate() {
        trackerDataProvider.trackLocationUpdated(LocationRepository.getInstance().lastLat, LocationRepository.getInstance().lastLong, LocationRepository.getInstance().lastAccuracy)
    }

    /**
     * Handles response from [TrackerDataProvider] for [GeofenceInfo]
     *
     * @param data the geofence info
     */
    private fun handleGeofenceDataCallback(data: MutableList<GeofenceInfo>?) {
        // A null result leaves the geofences already cached and registered unchanged.
        if (data == null) {
            return
        }
        // Replaces, not merges, any previously fetched geofences.
        outVenueGeofences.clear()
        outVenueGeofences.addAll(data)
        var venueGeofence: GeofenceInfo? = null
        for (geofenceInfo in data) {
            // The venue geofence is the first entry whose id equals its own venueId. It is also
            // published to GeofenceRepository, which onLocationChanged and onGeofenceExited read.
            if (geofenceInfo.id == geofenceInfo.venueId) {
                GeofenceRepository.instance.setVenueGeofenceInfo(geofenceInfo)
                venueGeofence = geofenceInfo
                break
            }
        }

        if (venueGeofence != null) {
            // Taken out of the list so the venue geofence stays registered when onGeofenceEntered
            // removes outVenueGeofences from the tracker.
            if (outVenueGeofences.contains(venueGeofence)) {
                outVenueGeofences.remove(venueGeofence)
            }
            geofenceTracker?.addGeofence(venueGeofence)
        }

        synchronized(outVenueGeofences) { geofenceTracker?.addGeofences(outVenueGeofences) }
        // Passes the venue geofence found here, not the repository value. If no entry matched, the
        // tracker is not started.
        startGeofenceTracker(venueGeofence)
    }

    /**
     * Stop the position and geofence tracker
     */
    fun stop() {
        // Beacons are stopped first, since they depend on the geofence tracker being active.
        stopBeaconTracker()
        if (geofenceTracker!!.isStarted) {
            geofenceTracker!!.stop()
        }
        stopPositionTracker()
        // After this, background changes no longer start or stop the position tracker until
        // start() adds the observer again.
        mBackgroundStatusLiveData.removeObserver(mBackgroundStatusObserver)
    }

    private fun stopPositionTracker() {
        if (positionTracker.isStarted) {
            positionTracker.stop()
        }
    }

    private fun stopBeaconTracker() {
        if (beaconTracker != null && beaconTracker!!.isStarted) {
            beaconTracker!!.stop()
        }

    }

    fun setMapModeEnabled(mapModeEnabled: Boolean) {
        positionTracker.setMapModeEnabled(mapModeEnabled)
        LocationRepository.getInstance().mapModeEnabled = mapModeEnabled
    }

    private fun startPositionTracker() {
        // Starts only when location permission is granted and the app is in the foreground; the
        // isStarted check avoids a double start.
        if (!positionTracker.isStarted && hasLocationPermission && !mIsInBackground) {
            positionTracker.start()
        }
    }

    /**
     * The default argument is evaluated at each call, so it reads the repository's current venue
     * geofence. With no venue geofence known, the tracker stays off.
     */
    private fun startGeofenceTracker(venueGeofence: GeofenceInfo? = GeofenceRepository.instance.venueGeofenceInfoLiveData.value) {
        if (!geofenceTracker!!.isStarted && hasLocationPermission && venueGeofence != null) {
            geofenceTracker!!.start()
        }
    }

    fun setHasBluetoothPermission(enabled: Boolean) {
        hasBluetoothPermission = enabled
        if (enabled) {
            startBeaconTracker()
        } else {
            stopBeaconTracker()
        }
    }

    fun setHasLocationPermission(enabled: Boolean) {
        hasLocationPermission = enabled
        if (enabled) {
            startPositionTracker()
            startGeofenceTracker()
            // Beacon scanning is resumed only while the device is considered inside the venue.
            if (!isOutOfVenue) {
                startBeaconTracker()
            }
        } else {
            stop()
        }
    }

    fun setHasNetworkPermission(enabled: Boolean) {
        hasNetworkPermission = enabled
        if (enabled) {
            val venueGeofence = GeofenceRepository.instance.venueGeofenceInfoLiveData.value
            // Fetches only when nothing is cached; otherwise it reuses the cached geofences and
            // just tries to start the tracker.
            if (outVenueGeofences.isEmpty() && venueGeofence == null) {
                fetchGeofences()
            } else {
                startGeofenceTracker()
            }

            // Re-fetches beacons only when no valid beacon is held yet and a beacon tracker
            // exists.
            if (trackerConfig.beaconScanningEnabled && beacons.isEmpty() && beaconTracker != null) {
                trackerDataProvider.fetchBeacons().addOnSuccessListener(beaconListOnSuccessListener)
                trackerDataProvider.fetchPoiAllBeacons().addOnSuccessListener(poiListOnSuccessListener)
            }
        } else {
            stopBeaconTracker()
            geofenceTracker!!.stop()
        }
    }

    private fun isValidUUID(beaconUUID: String): Boolean {
        // UUID string must be 36 characters long and contain 4 dashes
        var isValid = false

        // Checks only the length and the dash count, not dash positions or hex digits. A
        // 32-hex-digit UUID with 4 dashes is 36 characters and passes, and so does any
        // 36-character string with exactly 4 dashes.
        if (beaconUUID.length == 36) {
            var count = 0
            for (c in beaconUUID) {
                if (c == '-') {
                    count++
                }
            }

            if (count == 4) { // exactly 4 dashes
                isValid = true
            }
        }
        return isValid
    }

    private fun trackVenueEnterExit(venueId: String, isInVenue: Boolean, isReportedByBeacon: Boolean) {
        // Returns when the state already matches. Example: isOutOfVenue=true with isInVenue=true
        // gives true != true = false, so it proceeds. isOutOfVenue=false with isInVenue=true gives
        // true, so it returns.
        if (isOutOfVenue != isInVenue) {
            return
        }

        isOutOfVenue = !isInVenue
        if (mLocationEventListener != null) {
            if (isInVenue) {
                mLocationEventListener!!.venueEntered(venueId)
            } else {
                mLocationEventListener!!.venueExited(venueId)
            }
        }

        // Only beacon-detected transitions are sent as a RegionEvent here. Location-based ones go
        // only to the listener, and geofence ones are reported through trackGeoFenceChanged.
        if (isReportedByBeacon) {
            val trackRegionEvent = RegionEvent(
                    trackerConfig.appId,
                    trackerConfig.appUserId,
                    trackerConfig.version,
                    trackerConfig.pushDeviceToken,
                    LocationRepository.getInstance().lastLat,
                    LocationRepository.getInstance().lastLong,
                    LocationRepository.getInstance().lastAccuracy)
            trackerDataProvider.trackVenueEnterExit(venueId, isInVenue, trackRegionEvent)
        }
    }


    /**
     * Initializes the geofence tracker and, if network access is allowed, fetches the geofences
     * and passes them to the tracker
     */
    private fun initGeofenceTracker(context: Context) {
        geofenceTracker = GeofenceTracker.getInstance(context)
        if (hasNetworkPermission) {
            fetchGeofences()
        }
    }

    /** Fetches the geofences and passes them to the tracker. */
    private fun fetchGeofences() = launch {
        // fetchGeofences returns the launched Job and does not wait for the result.
        try {
            val geofenceInfoList: MutableList<GeofenceInfo>?
            geofenceInfoList = trackerDataProvider.fetchGeofenceInfo()?.toMutableList()
            handleGeofenceDataCallback(geofenceInfoList)
        } catch (e: Exception) {
            // CancellationException is rethrown so cancelling the scope's job still cancels this
            // coroutine; other failures are printed and leave the geofences unchanged.
            if (e is CancellationException) {
                throw e
            }
            e.printStackTrace()
        }
    }

    private fun startBeaconTracker() {
        if (beaconTracker == null) {
            return
        }
        // The adapter is looked up again on each call because Bluetooth can be switched off after
        // beaconTracker was created.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        // All five conditions must hold: permission granted, not already running, geofence tracker
        // running, at least one valid beacon, and Bluetooth on.
        if (hasBluetoothPermission && !beaconTracker!!.isStarted && geofenceTracker!!.isStarted && !beacons.isEmpty() && adapter.isEnabled) {
            beaconTracker!!.start()
        }
    }


    fun setLocationEventListener(listener: LocationEventListener) {
        this.mLocationEventListener = listener
    }

    /**
     * Inside venue
     *
     * @param beaconInfo Beacon info
     */
    private fun onBeaconEntered(beaconInfo: BeaconInfo) {
        // A venue entry is reported only for a known POI beacon whose isOutOfVenue is false. The
        // beacon change itself is always reported below.
        for (beacon in poiAllBeacons) {
            if (beaconInfo == beacon && !beacon.isOutOfVenue) {
                trackVenueEnterExit(trackerConfig.venueId, true, true)
                break
            }
        }
        trackerDataProvider.trackBeaconChanged(beaconInfo.proximityUUID, beaconInfo.major, beaconInfo.minor, LocationRepository.getInstance().lastLat, LocationRepository.getInstance().lastLong, LocationRepository.getInstance().lastAccuracy, true)
    }

    private fun onBeaconExited(beaconInfo: BeaconInfo) {
        trackerDataProvider.trackBeaconChanged(beaconInfo.proximityUUID, beaconInfo.major, beaconInfo.minor, LocationRepository.getInstance().lastLat, LocationRepository.getInstance().lastLong, LocationRepository.getInstance().lastAccuracy, false)
    }

    /**
     * Checks the distance from the current location to the venue geofence and reports
     * venue entry or exit accordingly.
     *
     * @param venueId venue id
     * @param location location
     */
    private fun onLocationChanged(venueId: String, location: Location?) {
        if (location == null) {
            return
        }
        val venueGeofence = GeofenceRepository.instance.venueGeofenceInfoLiveData.value

        // Uses hysteresis. Entry needs distance < radius, while exit needs distance − accuracy >
        // 1.5 × radius. Example: radius 100 m, accuracy 20 m, distance 160 m gives 140 > 150,
        // which is false, so neither case fires. At 200 m it gives 180 > 150, so exit is reported.
        if (isLocationInVenue(venueGeofence, location)) { // check if the location is within the geofence
            trackVenueEnterExit(venueId, true, false)
        } else if (isLocationOutOfVenue(venueGeofence, location) && !isOutOfVenue) {
            trackVenueEnterExit(venueId, false, false)
        }
    }

    /**
     * Check if a location falls within given venue geofence.
     *
     * @param location location
     * @return boolean
     */
    private fun isLocationInVenue(venueGeofence: GeofenceInfo?, location: Location): Boolean {
        if (venueGeofence == null) {
            return false
        }

        // The provider string only labels the temporary Location; only its coordinates are used
        // for distanceTo.
        val venuePosition = Location(TAG)
        venuePosition.latitude = venueGeofence.latitude
        venuePosition.longitude = venueGeofence.longitude

        val currentPosition = Location(TAG)
        currentPosition.latitude = location.latitude
        currentPosition.longitude = location.longitude
        val distToVenue = venuePosition.distanceTo(currentPosition)

        return distToVenue < venueGeofence.radius
    }

    private fun isLocationOutOfVenue(venueGeofence: GeofenceInfo?, location: Location): Boolean {
        if (venueGeofence == null) {
            return false
        }
        val results = FloatArray(1)
        // distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(venueGeofence.latitude, venueGeofence.longitude, location.latitude, location.longitude, results)

        return Math.abs(results[0]) - location.accuracy > venueGeofence.radius * 1.5
    }

    /**
     * Handles entering a geofence; only the venue geofence is acted upon.
     */
    private fun onGeofenceEntered(id: String, lat: Double, lon: Double, horizontalAccuracy: Float) {
        Log.i(TAG, "onGeofenceEntered : id=$id, lat=${lat}lng=$lon")
        // Matches against the configured venue id. It sets isOutOfVenue directly, without the
        // change guard in trackVenueEnterExit, so the listener is notified on every enter event.
        if (id == trackerConfig.venueId) {
            isOutOfVenue = false
            if (mLocationEventListener != null) {
                mLocationEventListener!!.venueEntered(id)
            }

            synchronized(outVenueGeofences) {
                // The non-venue geofences are unregistered while inside the venue and added back
                // by onGeofenceExited.
                geofenceTracker!!.removeGeofences(outVenueGeofences)
            }

            startBeaconTracker()

            trackerDataProvider.trackGeoFenceChanged(id, lat, lon, horizontalAccuracy, true)
        }
    }

    private fun onGeofenceExited(id: String, lat: Double, lon: Double, horizontalAccuracy: Float) {
        Log.i(TAG, "onGeofenceExited : id=$id, lat=${lat}lng=$lon")
        // Exit events are ignored until a venue geofence has been published to GeofenceRepository.
        val venueGeofenceInfo = GeofenceRepository.instance.venueGeofenceInfoLiveData.value ?: return
        if (venueGeofenceInfo != null && venueGeofenceInfo.venueId != null && id == venueGeofenceInfo.venueId) {
            isOutOfVenue = true
            if (mLocationEventListener != null) {
                mLocationEventListener!!.venueExited(id)
            }
            // Re-registers the non-venue geofences and stops beacon scanning now that the device
            // is outside the venue.
            synchronized(outVenueGeofences) { geofenceTracker!!.addGeofences(outVenueGeofences) }
            stopBeaconTracker()
            trackerDataProvider.trackGeoFenceChanged(id, lat, lon, horizontalAccuracy, false)
        }
    }

}
