/*
 * Fetches a list of places from a URL, turns them into geofences and beacon watches, and then
 * waits until the device enters one of the venues. `doWork` calls `onStartJobAsync`, which moves
 * the worker's own lifecycle forward and checks the URL and the fine location permission. It then
 * fetches the places, builds `GeofenceInfo` and `BeaconInfo` lists, and attaches observers to the
 * location, beacon and geofence-event LiveData on the main thread. Completion goes through the
 * companion's shared `CurrentVenueIdLiveData`: `VenueIdObserver` completes a `CompletableDeferred`
 * on a `VENUE_ENTER` transition, `doWork` awaits it, and `shutdown` then detaches the observers
 * and removes the geofences. `queueWork` schedules the worker as unique work that needs a network.
 */
package com.renvodex.android.te2.tracker.multivenue

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.renvodex.android.te2.tracker.TrackerModule
import com.renvodex.android.te2.tracker.location.GeofenceIntentService
import com.renvodex.android.te2.tracker.location.GeofenceTracker
import com.renvodex.android.te2.tracker.location.LocationRepository
import com.renvodex.android.te2.tracker.location.beacon.BeaconRepository
import com.renvodex.android.te2.tracker.logger.venuemonitor.VenueMonitorRepository
import com.renvodex.android.te2.tracker.multivenue.observers.BeaconSetObserver
import com.renvodex.android.te2.tracker.multivenue.observers.GPSLocationObserver
import com.renvodex.android.te2.tracker.multivenue.observers.GeofenceEventObserver
import com.renvodex.te2.core.model.BeaconInfo
import com.renvodex.te2.core.model.GeofenceInfo
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * The worker is its own LifecycleOwner, so its lifecycle state changes only through the events
 * sent in onStartJobAsync and shutdown. Until ON_CREATE is dispatched, the registry stays in the
 * INITIALIZED state.
 */
class MultiVenueMonitoringWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params), LifecycleOwner {



    // lifecycle events are driven manually by the worker
    private val mLifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    private var mMultiVenuePlacesLiveData: MutableLiveData<List<MultiVenuePlace>>? = null

    private var geofenceTracker: GeofenceTracker? = null

    private var mBeaconWatcherLiveData: LiveData<Set<BeaconInfo>>? = null

    private var mLocationObserver: GPSLocationObserver? = null
    /**
     * Lazy, so the LocationRepository singleton is first touched at step 6; shutdown reads it only
     * after a location observer has been set.
     */
    private val mLocationLiveData: LiveData<Location> by lazy { LocationRepository.getInstance().locationLiveData }

    private var geofenceEventLiveData: MutableLiveData<List<GeofencingEvent>>? = null
    /**
     * A snapshot of the geofencing events that GeofenceIntentService already held when the places
     * were processed.
     */
    private var geofencingEvents: List<GeofencingEvent>? = null
    private var geofenceEventObserver: GeofenceEventObserver? = null
    private var mMultiVenuePlaceObserver: Observer<List<MultiVenuePlace>>? = null

    private var mMultiVenuePlaces: List<MultiVenuePlace>? = null
    /**
     * Rebuilt on each run in onStartJobAsync, and shutdown passes this same list to
     * removeGeofences, so it must hold exactly what step 4 added.
     */
    private var geofenceInfoList = ArrayList<GeofenceInfo>()
    private var beaconInfos = ArrayList<BeaconInfo>()
    /**
     * Read once when the worker is constructed; it falls back to false when the TrackerModule
     * instance or its config is null.
     */
    val beaconScanningEnabled = TrackerModule.instance?.trackerConfig?.beaconScanningEnabled ?: false

    // only set up the BeaconSetObserver when beacon scanning is enabled
    private val beaconSetObserver = if (beaconScanningEnabled) {
         BeaconSetObserver()
    } else {
        null
    }


    // stop the lifecycle and remove all observers and geofences
    private fun shutdown() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        mCurrentVenueIdMutableLiveData.removeObserver(venueIdObserver)
        // When no geofence was added, geofenceTracker stays null and this call does nothing.
        geofenceTracker?.removeGeofences(geofenceInfoList)
        if (geofenceEventObserver != null && geofenceEventLiveData != null) geofenceEventLiveData?.removeObserver(
            geofenceEventObserver!!
        )
        if (mMultiVenuePlaceObserver != null && mMultiVenuePlacesLiveData != null) mMultiVenuePlacesLiveData?.removeObserver(
            mMultiVenuePlaceObserver!!
        )
        mCurrentVenueIdMutableLiveData.removeObserver(venueIdObserver)
        if (mLocationObserver != null) {
            mLocationLiveData.removeObserver(mLocationObserver!!)
        }
        if (beaconSetObserver != null && mBeaconWatcherLiveData != null) {
            mBeaconWatcherLiveData?.removeObserver(beaconSetObserver)
        }
    }

    internal var venueIdObserver = VenueIdObserver()

    /**
     * The `!!` throws when the input has no URL; queueWork always puts one. The finally block also
     * runs when WorkManager stops the worker, and NonCancellable lets shutdown's main-thread
     * switch happen inside a cancelled coroutine.
     */
    override suspend fun doWork(): Result {
        val url: String = inputData.getString(KEY_PARAM_URL)!!
        // A null here means an empty URL, no fine location permission or a failed places fetch,
        // and the worker fails without monitoring anything.
        val deferred = onStartJobAsync(url)?:return Result.failure()
        try {
            // Suspends with no timeout until VenueIdObserver completes the deferred, so the worker
            // runs until a venue entry or until WorkManager stops it.
            deferred.await()
        } finally {
            withContext(NonCancellable + Dispatchers.Main) {
                shutdown()
            }
        }
        return Result.success()

    }

    /**
     * Returns the venue id observer's deferred, or null when the URL is empty, the permission is
     * missing or the fetch throws. Long work runs on the worker's dispatcher, while lifecycle
     * events and observeForever calls are switched to Dispatchers.Main.
     */
    private suspend fun onStartJobAsync(url: String): Deferred<VenueBoundaryTransition>? {
        Log.d(TAG, "onStartJobAsync: called")
        withContext(Dispatchers.Main) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }

        // step - 1 - check the places url and the location permission
        Log.d(TAG, "onStartJobAsync: got url = $url")
        val hasFineLocationPermissions = ContextCompat.checkSelfPermission(
            applicationContext, Manifest.permission.ACCESS_FINE_LOCATION
        )

        if (TextUtils.isEmpty(url) || hasFineLocationPermissions != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "Canceling ing since we do not have location permissions")
            return null
        }
        withContext(Dispatchers.Main) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            // Registered before the places are processed, so a VENUE_ENTER that step 4 posts from
            // recent geofence events reaches this observer and completes the deferred.
            mCurrentVenueIdMutableLiveData.observeForever(venueIdObserver)
        }

        // step - 2 - get the places
        val multiVenueResponse = try{
            // A failed fetch tears down what was set up and returns null, so the worker fails.
            // Coroutine cancellation is not logged as an error.
            MultiVenueDataRepository.getMultiVenuePlaceFromWeb(url)
        } catch (e: Exception) {
            if (e !is CancellationException) e.printStackTrace()
            withContext(NonCancellable + Dispatchers.Main) {
                shutdown()
            }
            return null
        }
        // When the response or its places list is null, steps 3 to 8 are skipped. The deferred is
        // still returned, and the worker waits with only the venue id observer attached.
        val multiVenuePlaces = multiVenueResponse?.places?.toMutableList()
        if (multiVenuePlaces != null) {
            Log.d(TAG, "mMultiVenuePlaceObserver onChanged: multiVenuePlaces data != null")
            mMultiVenuePlaces = multiVenuePlaces
            geofenceInfoList = ArrayList()
            beaconInfos = ArrayList()
            // step - 3 - loop thru all the places and create geofence and beacon infos to monitor
            for (multiVenuePlace in multiVenuePlaces) {
                // A place is recorded in VenueMonitorRepository only when both the tracker
                // database and the place id are present.
                val trackerDatabase = TrackerModule.instance?.trackerConfig?.appDatabase
                val venueId = multiVenuePlace.id
                if (trackerDatabase != null && venueId != null) {
                    VenueMonitorRepository.monitorNewVenue(trackerDatabase, venueId)
                }
                Log.d(TAG, "mMultiVenuePlaceObserver onChanged: setting up " + multiVenuePlace.id)
                // A place without a location, id or brandId gets no geofence but can still
                // contribute beacons.
                val guessInfo = getGeofenceInfo(multiVenuePlace)
                if (guessInfo != null) {
                    geofenceInfoList.add(guessInfo)
                }
                // add all of the places beacons to the list
                beaconInfos.addAll(extractBeaconInfos(multiVenuePlace))
            }

            // step - 4 - register the geofences and check recent geofencing events
            if (geofenceInfoList.isNotEmpty()) {
                geofenceTracker = GeofenceTracker.getInstance(applicationContext)
                // The tracker is shared, so it is started only when it is not already running, and
                // geofences are added either way.
                if (geofenceTracker != null && !geofenceTracker!!.isStarted) geofenceTracker?.start()
                geofenceTracker?.addGeofences(geofenceInfoList)
                // Check for recent Geofence events
                if (GeofenceIntentService.geofenceEventLiveData.value != null) {
                    geofencingEvents = GeofenceIntentService.geofenceEventLiveData.value
                    checkVenuesEnteredFromGeofence(geofencingEvents as MutableList<GeofencingEvent>?, multiVenuePlaces)
                }
            }

            // step - 5 - conditionally.. setup and observe beacon data
            if (beaconInfos.isNotEmpty()) {
                Log.d(TAG, "onChanged: " + beaconInfos.size + " beacons in list")
                // Beacons are watched only when scanning is enabled and the observer exists;
                // otherwise the built list is only logged.
                if (beaconScanningEnabled && beaconSetObserver != null) {
                    mBeaconWatcherLiveData =
                        BeaconRepository.getInstance(applicationContext)
                            .createBeaconWatcherLiveData(beaconInfos)
                    withContext(Dispatchers.Main) {
                        mBeaconWatcherLiveData?.observeForever(beaconSetObserver)
                    }
                }
            } else {
                Log.w(TAG, "onChanged: 0 beacons in list")
            }

            // step - 6 - setup and observe location data
            mLocationObserver = GPSLocationObserver(geofenceInfoList)
            withContext(Dispatchers.Main) {
                mLocationLiveData.observeForever(mLocationObserver!!)
            }
            // step - 7 - create a new geofence event observer
            geofenceEventObserver = GeofenceEventObserver(mMultiVenuePlaces!!)

            // step - 8 - get the geofenceEventLiveData ie:  from the intent service
            // observe the geofenceEventLiveData for entering the geofence
            geofenceEventLiveData = GeofenceIntentService.geofenceEventLiveData
            withContext(Dispatchers.Main) {
                geofenceEventLiveData?.observeForever(geofenceEventObserver!!)
            }
        }
        // step - 9 - observe the multi-venue places livedata
        withContext(Dispatchers.Main) {
            mMultiVenuePlaceObserver?.let { mMultiVenuePlacesLiveData?.observeForever(it) }
        }

        return venueIdObserver.deferredVenueBoundaryTransition
    }

    /**
     * Gets GeofenceInfo.
     *
     * @param multiVenuePlace the MultiVenuePlace
     * @return the GeofenceInfo
     */
    private fun getGeofenceInfo(multiVenuePlace: MultiVenuePlace): GeofenceInfo? {
        // The geofence request id is set to the venue id, and checkVenuesEnteredFromGeofence
        // relies on this when it matches requestId against place.id. The radius is converted to
        // Float; for example, a radius of 150 becomes 150.0f.
        val location = multiVenuePlace.location
        if (location != null && multiVenuePlace.id != null && multiVenuePlace.brandId != null) {
            Log.d(
                TAG,
                "adding " + multiVenuePlace.id + " lat, lon = " + location.lat + ", " + location.lon + " radius = " + location.radius
            )
            val guessInfo = GeofenceInfo()
            guessInfo.id = multiVenuePlace.id
            guessInfo.venueId = multiVenuePlace.id
            guessInfo.latitude = location.lat
            guessInfo.longitude = location.lon
            guessInfo.radius = location.radius.toFloat()
            return guessInfo
        }
        return null
    }

    /**
     * Scans the events in order. The first ENTER or DWELL event that has a triggering geofence
     * whose requestId equals the id of a place typed "venue" posts one VENUE_ENTER, and foundVenue
     * then stops every loop. Example: events [EXIT on v1, ENTER on v2] with venues v1 and v2 gives
     * no match for the EXIT and posts an entry for v2. Exit transitions, and places of any other
     * type, are never reported.
     */
    private fun checkVenuesEnteredFromGeofence(
        geofencingEvents: MutableList<GeofencingEvent>?,
        multiVenuePlaces: List<MultiVenuePlace>?
    ) {
        if (multiVenuePlaces == null || geofencingEvents == null) return
        var foundVenue = false
        Log.d(TAG, "checkVenuesEnteredFromGeofence: multiVenuePlaces != null && geofencingEvents != null")
        for (event in geofencingEvents) {
            if (foundVenue) {
                break
            }
            if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                || event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL
            ) {
                for (place in multiVenuePlaces) {
                    if (foundVenue) {
                        break
                    }
                    // orEmpty makes an event without triggering geofences match nothing.
                    for (geofence in event.triggeringGeofences.orEmpty()) {
                        val enteredVenueId = geofence.requestId
                        if (enteredVenueId == place.id && place.type == "venue") {
                            // transition code reported for a venue entered via geofence
                            val boundaryTransition = VenueBoundaryTransition.Builder()
                                .setVenueId(enteredVenueId)
                                .setBoundaryTransition(VenueBoundaryTransition.VENUE_ENTER)
                                .build()
                            Log.d(
                                TAG,
                                "checkVenuesEnteredFromGeofence: entered $enteredVenueId"
                            )
                            // postValue is used because this runs off the main thread; the value
                            // reaches VenueIdObserver later, on the main thread.
                            mCurrentVenueIdMutableLiveData.postValue(boundaryTransition)
                            foundVenue = true
                            break
                        }
                    }
                }
            }
        }
        // The list is the same object held as GeofenceIntentService's LiveData value, so clear()
        // empties it in place for any later reader of that value.
        if (foundVenue) {
            // clear geofenceEvents to prevent re-entry
            geofencingEvents.clear()
            geofenceEventLiveData?.postValue(geofencingEvents)
        }
    }

    /**
     * Extract beacon infos, one BeaconInfo per major of the place's beacon uuid.
     *
     * @param multiVenuePlace the multi venue place
     * @return the array list
     */
    private fun extractBeaconInfos(multiVenuePlace: MultiVenuePlace): ArrayList<BeaconInfo> {
        // A place with null beacons or null majors yields an empty list. Example: a uuid U with
        // majors [10, 20] gives two BeaconInfos that share the place id and uuid and have majors
        // 10 and 20.
        val beaconInfos: ArrayList<BeaconInfo> = ArrayList()
        val beaconUUIDs = multiVenuePlace.beacons
        if (beaconUUIDs != null && beaconUUIDs.majors != null) {
            for (major in beaconUUIDs.majors) {
                val beaconInfo = BeaconInfo()
                beaconInfo.id = multiVenuePlace.id
                beaconInfo.proximityUUID = beaconUUIDs.uuid
                beaconInfo.major = major
                beaconInfos.add(beaconInfo)
                Log.v(
                    TAG,
                    "extractBeaconInfos: processing beacon: " + beaconUUIDs.uuid + " Maj= " + major.toString()
                )
            }
        }
        return beaconInfos
    }

    /**
     * Observer that completes the deferred once a venue has been entered.
     */
    class VenueIdObserver : Observer<VenueBoundaryTransition> {

        /**
         * One deferred per observer, and each worker instance creates its own observer, so each
         * run awaits only its own completion.
         */
        val deferredVenueBoundaryTransition = CompletableDeferred<VenueBoundaryTransition>()

        /**
         * Ignores null values, empty venue ids and non-enter transitions. complete() has an effect
         * only the first time, so later entries do not change the awaited result.
         */
        override fun onChanged(venueBoundaryTransition: VenueBoundaryTransition?) {
            if (venueBoundaryTransition != null && !TextUtils.isEmpty(venueBoundaryTransition.venueId)
                && venueBoundaryTransition.boundaryTransition == VenueBoundaryTransition.VENUE_ENTER) {
                Log.d(
                    TAG,
                    "onChanged: entered " + venueBoundaryTransition.venueId + " shutting down multi-venue monitoring"
                )
                deferredVenueBoundaryTransition.complete(venueBoundaryTransition)
            }
        }
    }

    companion object {
        private const val TAG = "MultiVenueMonitoringW"
        private const val KEY_PARAM_URL = "KEY_PARAM_URL"
        /**
         * A single LiveData shared by all worker instances. observeForever keeps observers
         * attached beyond the worker's life, so the ones added here have to be removed in
         * shutdown.
         */
        @JvmStatic
        internal val mCurrentVenueIdMutableLiveData: CurrentVenueIdLiveData = CurrentVenueIdLiveData.instance

        /**
         * The unique name with KEEP means a call made while a run is pending or running is
         * ignored, and its URL is dropped. The CONNECTED constraint holds the run until the fetch
         * in step 2 can reach the network, and backoff is exponential from WorkManager's minimum
         * delay.
         */
        fun queueWork(url: String, context: Context) {
            // step - 0 schedule work
            val networkConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val inputData = Data.Builder()
                .putString(KEY_PARAM_URL, url).build()
            val multiVenuePlaceWorkRequest: WorkRequest = OneTimeWorkRequestBuilder<MultiVenueMonitoringWorker>()
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    OneTimeWorkRequest.MIN_BACKOFF_MILLIS,
                    TimeUnit.MILLISECONDS
                )
                .setConstraints(networkConstraints)
                .setInputData(inputData)
                .build()

            WorkManager
                .getInstance(context)
                .enqueueUniqueWork(
                    "multiVenuePlaceWorkRequest",
                    ExistingWorkPolicy.KEEP,
                    multiVenuePlaceWorkRequest as OneTimeWorkRequest
                )
        }
    }



}
