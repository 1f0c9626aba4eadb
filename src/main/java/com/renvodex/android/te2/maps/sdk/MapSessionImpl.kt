/*
 * Picks which map data a venue session uses and answers position, walking-path and walking-time
 * queries through managers from MapManagerFactory. getMapDecision loads map info from the network
 * when connected, or from local storage otherwise. It pairs that info with the session's own
 * identifier in a MapDecision and caches it in mMapDecision. The query methods reuse the cache or
 * call getMapDecision first. In getMapManager, getMapPositionTask and getWalkingPath, lookup
 * failures are printed, sent to Crashlytics unless they are cancellations, and turned into null.
 */
package com.renvodex.android.te2.maps.sdk

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.sdk.model.DefaultMapInfo
import com.renvodex.te2.core.coroutine.awaitNonNull
import com.renvodex.te2.core.coroutine.toTask
import com.renvodex.te2.core.model.Position
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class MapSessionImpl(
        private val mapManagerFactory: MapManagerFactory,
        private val mapIdentifier: MapIdentifier,
        private val mapsModule: MapsModule
) {

    /**
     * Written inside the first continuation of getMapDecision, so it changes only after the map
     * info task completes.
     */
    private var isDataFromNetwork = false

    companion object {
        const val TAG = "MapSessionImpl"
    }

    /**
     * Set only when a getMapDecision task finishes, so calls made before that each start their own
     * fetch.
     */
    private var mMapDecision: MapDecision? = null

    /**
     * Runs on the IO dispatcher and selects the local manager by app identifier when
     * mapDataFromApp is true, otherwise the server manager.
     */
    suspend fun getMapManager(mapDecision: MapDecision): MapManager? {
        return withContext(Dispatchers.IO) {
            try {
                when (mapDecision.mapDataFromApp) {
                    true -> {
                        mapManagerFactory.getLocalMapManager(mapDecision.mapAppIdentifier)
                    }
                    false -> {
                        mapManagerFactory.getMapManager(mapDecision.mapServerIdentifier)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Cancellation is excluded so coroutine cancellation is not reported as an error.
                if (e !is CancellationException) {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(e)
                }
                null
            }
        }
    }

    fun getMapDecision(context: Context): Task<MapDecision> {
        Log.d(TAG, "_xxx_getMapInfo: ")

        // Throws right here, before any task starts, when no current venue id is set.
        val currentVenueId = mapsModule.mapsDataProvider.currentVenueId!!

        // Captured by the continuation so the version and venue rules below match the branch
        // actually taken.
        var localIsFromNetwork = false

        val defaultMapInfoTask = if (NetworkUtils.isConnected(context)) {
            localIsFromNetwork = true
            mapManagerFactory.retrieveMapInfoManagerTask(currentVenueId)
        } else {
            // Wraps the offline coroutine in a Task so both branches yield the same type for the
            // continuation.
            GlobalScope.async {
                mapManagerFactory.retrieveLocalMapInfoManager(currentVenueId, context)
            }.toTask()
        }

        val mapIdTask = defaultMapInfoTask.continueWith {
            val defaultMapInfo: DefaultMapInfo? = it.result

            isDataFromNetwork = localIsFromNetwork

            // Network data uses the provider's current venue, while local data keeps the session's
            // own venue.
            val venueId = if (localIsFromNetwork) currentVenueId else mapIdentifier.venueId

            // A missing version becomes -1 for network data and 0 for local data
            val version = if (localIsFromNetwork) defaultMapInfo?.mapVersion?.toInt() ?: -1
            else defaultMapInfo?.mapVersion?.toInt() ?: 0

            // A null venue throws here and fails the task; for example, offline with no map info
            // this gives MapIdentifier(venueId, null, 0).
            MapIdentifier(venueId!!, defaultMapInfo?.mapId, version)
        }

        // Reading it.result rethrows a failure from mapIdTask, so errors reach the caller's task
        // and the cache is left unchanged.
        return mapIdTask.continueWith {
            val serverMapIdentifier = it.result!!
            Log.d(TAG, "_xxx_getMapInfo: onSuccess")

            MapDecision(mapIdentifier, serverMapIdentifier).also {
                mMapDecision = it
            }
        }
    }

    suspend fun getMapPosition(lat: Double, lon: Double): Position? = withContext(Dispatchers.Default) {
        // A missing cache is filled by awaiting a fresh decision on the Default dispatcher.
        val decision = mMapDecision ?: getMapDecision(mapsModule.application).awaitNonNull()

        // Unlike getMapPositionTask, this uses resolveIdentifier and lets lookup exceptions
        // propagate.
        val manager = mapManagerFactory.getMapManager(decision.resolveIdentifier())
        manager?.getMapPosition(lat, lon)
    }

    suspend fun getMapPositionTask(mapDecision: MapDecision, lat: Double, lon: Double): Position? {
        return withContext(Dispatchers.Default) {

            try {
                when (mapDecision.mapDataFromApp) {
                    true -> {
                        mapManagerFactory.getLocalMapManager(mapDecision.mapAppIdentifier)
                    }
                    false -> {
                        mapManagerFactory.getMapManager(mapDecision.mapServerIdentifier)
                    }
                }?.getMapPosition(lat, lon)
            } catch (e: Exception) {
                e.printStackTrace()
                if (e !is CancellationException) {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(e)
                }
                null
            }
        }
    }

    fun getWalkingPath(context: Context, start: Position,
                       end: Position): Task<List<Position>?> {
        // A cached decision is wrapped in an already-completed task, so no fetch is started.
        val mapDecisionTask = mMapDecision?.let { Tasks.forResult(it) }
                ?: getMapDecision(context)

        // Manager lookup runs in a coroutine turned into a Task, and the path is then computed on
        // the thread pool.
        return mapDecisionTask.continueWithTask(AsyncTask.THREAD_POOL_EXECUTOR) { task ->
            val mapDecision = task.result
            GlobalScope.async {
                try {
                    mapDecision?.resolveIdentifier()?.let {
                        mapManagerFactory.getMapManager(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (e !is CancellationException) {
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.recordException(e)
                    }
                    null
                }
            }.toTask().continueWith<List<Position>?>(AsyncTask.THREAD_POOL_EXECUTOR) {
                // A null decision or manager yields a null path rather than an error.
                it.result?.getWalkingPath(start, end)
            }
        }
    }

    suspend fun getWalkingTime(context: Context, start: Position,
                               end: Position): Long? {

        // Exceptions from the decision task or the manager are not caught here.
        val decision = mMapDecision ?: getMapDecision(context).awaitNonNull()

        return mapManagerFactory.getMapManager(decision.resolveIdentifier())
                ?.getWalkingTime(start, end)
                ?.times(60)
    }

    /**
     * Two sessions are equal when their map identifiers match, whatever their factory, module or
     * cached decision.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MapSessionImpl) mapIdentifier == other.mapIdentifier else super.equals(other)
    }
}
