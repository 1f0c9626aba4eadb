/*
 * Hands out map managers keyed by map identifier. Each is built from the payload MapDataManager
 * fetches from the map service and then cached. When the service gives no payload, getMapManager
 * falls back to getLocalMapManager, which builds from the locally bundled payload and caches in a
 * separate map. The two map-info calls only pass through to MapDataManager, one of them as a Task
 * for callers outside coroutines.
 */
package com.renvodex.android.te2.maps.sdk

import android.content.Context
import com.google.android.gms.tasks.Task
import com.renvodex.android.te2.maps.sdk.model.DefaultMapInfo
import com.renvodex.te2.core.coroutine.toTask
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Builds one [MapManager] per map version, from the map service or, where the service has none,
 * from the map bundled in the app's assets.
 */
class MapManagerFactory internal constructor(private val mapDataManager: MapDataManager, private val context: Context) {

    private val managers = ConcurrentHashMap<MapIdentifier, MapManager>()
    private val localManagers = ConcurrentHashMap<MapIdentifier, MapManager>()

    suspend fun getMapManager(identifier: MapIdentifier): MapManager? {
        managers[identifier]?.let { return it }
        // A local fallback is stored only in localManagers, so a later call asks the service again
        // before reusing it.
        val payload = mapDataManager.getMapDataPayloadFor(identifier) ?: return getLocalMapManager(identifier)
        return MapManager(payload).also { managers[identifier] = it }
    }

    suspend fun getLocalMapManager(identifier: MapIdentifier): MapManager? {
        localManagers[identifier]?.let { return it }
        val payload = mapDataManager.getLocalMapDataPayloadFor(identifier, context) ?: return null
        return MapManager(payload).also { localManagers[identifier] = it }
    }

    fun retrieveMapInfoManagerTask(venueId: String): Task<DefaultMapInfo?> =
            GlobalScope.async { mapDataManager.getMapInfoPayloadFor(venueId) }.toTask()

    suspend fun retrieveLocalMapInfoManager(venueId: String, context: Context): DefaultMapInfo? =
            mapDataManager.getLocalMapInfoPayloadFor(venueId, context)
}
