/*
 * Keeps the maps module's per-venue data. POIs, the map decision and the downloaded map's path go
 * through CacheManager. Categories go to MapsModuleCache2 in GlobalScope coroutines. Bundled
 * images and trail maps are addressed as asset URIs. The last TTLs passed in are held in memory,
 * shared by all venues, and used on later reads.
 */
package com.renvodex.android.te2.maps.dataprovider

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvodex.android.te2.maps.sdk.MapDecision
import com.renvodex.android.te2.maps.view.MapUrls
import com.renvodex.android.te2.maps.view.TrailMap
import com.renvodex.te2.core.caching.CacheManager
import com.renvodex.te2.core.coroutine.toTask
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import java.io.InputStreamReader
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * The maps module's per-venue cache: categories (kept by [MapsModuleCache2]), POIs, the map decision
 * and the downloaded map image, each with a time to live. The bundled map image and trail maps come
 * from the app's assets under maps/.
 */
class MapsModuleCache(private val config: MapsModuleConfig) {

    private val context: Context = config.baseSettings.application
    private val cacheConfiguration = config.baseSettings.cacheConfiguration
    private val poiCacheManager = CacheManager<List<Poi>>(context, cacheConfiguration, ID_POIS, object : TypeToken<List<Poi>>() {}.type)
    private val decisionCacheManager = CacheManager<MapDecision>(context, cacheConfiguration, ID_MAP_DECISION, MapDecision::class.java)
    private val mapInfoCacheManager = CacheManager<CachedMap>(context, cacheConfiguration, ID_MAP_INFO, CachedMap::class.java)
    /**
     * 0 means no TTL has been seen yet; reads then fall back to the configured one or the default.
     */
    private var poisTtl: Long = 0
    private var decisionTtl: Long = 0

    var venueId: String = config.baseSettings.venueId
    var defaultMapId: String = config.tappedInVenueId
    var defaultMapVersion: Int = config.tappedInVenueMapVersion

    /** A downloaded map image and the map version it shows. */
    private class CachedMap(val mapInfo: MapInfo, val uri: String)

    /**
     * The TTL of the last stored POI list, else the configured one, else an hour.
     */
    val poisTtlOrDefaultTtl: Long
        get() = poisTtl.takeIf { it > 0 } ?: (cacheConfiguration.defaultTtlValues?.get(ID_POIS) as? Number)?.toLong() ?: DEFAULT_TTL

    /**
     * The var above already compiles to setVenueId(String), so this function needs a different JVM
     * name to avoid a declaration clash.
     */
    @JvmName("setCurrentVenueId")
    fun setVenueId(venueId: String) {
        this.venueId = venueId
    }

    /**
     * Changes the venue and its default map in one call.
     */
    fun setVenueId(venueId: String, mapId: String, version: Int) {
        this.venueId = venueId
        defaultMapId = mapId
        defaultMapVersion = version
    }

    /**
     * The lookup runs in GlobalScope and comes back as a Task.
     */
    fun getCachedCategoriesTask(venueId: String): Task<List<Category>> =
            GlobalScope.async { config.mapsModuleCache2.getCachedCategories(venueId) }.toTask() as Task<List<Category>>

    fun cacheCategories(venueId: String, categories: List<Category>, ttl: Long) {
        // Not awaited. The write may still be running when this returns, and any failure stays in
        // the Deferred, which nothing reads.
        GlobalScope.async { config.mapsModuleCache2.cacheCategories(venueId, categories, ttl) }
    }

    /**
     * The TTL is looked up on each read, so it follows the latest cachePois call for any venue.
     */
    fun getCachedPoisTask(venueId: String): Task<List<Poi>> = poiCacheManager.retrieveAsyncTask(venueId, poisTtlOrDefaultTtl)

    fun cachePois(venueId: String, pois: List<Poi>, ttl: Long) {
        // A TTL of 0 or less still stores the list but keeps the earlier TTL.
        if (ttl > 0) poisTtl = ttl
        poiCacheManager.store(venueId, pois)
    }

    fun getCachedMapDecisionTask(venueId: String): Task<MapDecision> =
            decisionCacheManager.retrieveAsyncTask(venueId, decisionTtl.takeIf { it > 0 } ?: DEFAULT_TTL)

    fun cacheMapDecision(venueId: String, mapDecision: MapDecision?, ttl: Long) {
        // Null leaves the stored decision and its TTL untouched.
        if (mapDecision == null) return
        if (ttl > 0) decisionTtl = ttl
        decisionCacheManager.store(venueId, mapDecision)
    }

    /**
     * Points into the app's assets at maps/images/<venue>_map.png, whether or not that file is
     * bundled.
     */
    fun getDefaultMapImage(venueId: String): String = "$ASSET_URI/maps/images/${venueId}_map.png"

    fun getDefaultMapImagePreview(venueId: String): String = "$ASSET_URI/maps/images/${venueId}_map_preview.png"

    fun getMapImageFileName(venueId: String): String = "${venueId}_map.png"

    /**
     * Read with the largest possible TTL, unlike POIs and decisions.
     */
    private suspend fun cachedMap(venueId: String): CachedMap? = mapInfoCacheManager.retrieve(venueId, Long.MAX_VALUE)

    suspend fun isMapCached(venueId: String, mapInfo: MapInfo): Boolean {
        val cached = cachedMap(venueId) ?: return false
        // True only if the same map id and version were stored and that file is still on disk. An
        // older version or a deleted file gives false.
        return cached.mapInfo.id == mapInfo.id && cached.mapInfo.version == mapInfo.version &&
                java.io.File(URI(cached.uri)).exists()
    }

    /** The downloaded map image, else the bundled one. */
    suspend fun getMapImageUri(venueId: String): String = cachedMap(venueId)?.uri ?: getDefaultMapImage(venueId)

    /**
     * Always the bundled preview; nothing is read from the cache.
     */
    suspend fun fetchMapImagePreviewUri(venueId: String): String = getDefaultMapImagePreview(venueId)

    fun cacheMap(venueId: String, mapInfo: MapInfo, downloadedMapPath: URI): MapUrls {
        mapInfoCacheManager.store(venueId, CachedMap(mapInfo, downloadedMapPath.toString()))
        // The returned preview still comes from the assets; only the full image is the downloaded
        // one.
        return MapUrls(getDefaultMapImagePreview(venueId), downloadedMapPath.toString())
    }

    /**
     * The venue's trail maps listed in maps/json/<venue>trailMaps.json, if the app bundles any.
     */
    suspend fun getTrailMaps(): List<TrailMap>? = withContext(Dispatchers.IO) {
        try {
            // A venue with no bundled file gets FileNotFoundException, which is an IOException,
            // and so receives an empty list rather than null.
            InputStreamReader(context.assets.open("maps/json/${venueId}trailMaps.json")).use { reader ->
                val trailMaps: List<TrailMap> = Gson().fromJson(reader, object : TypeToken<List<TrailMap>>() {}.type)
                // Each entry's imageUri is built from its imageName so that it points into the
                // bundled images.
                trailMaps.onEach { it.imageUri = "$ASSET_URI/maps/images/${it.imageName}" }
            }
        } catch (e: java.io.IOException) {
            emptyList<TrailMap>()
        }
    }

    companion object {
        private const val ID_POIS = "map_pois"
        private const val ID_MAP_DECISION = "map_decision"
        private const val ID_MAP_INFO = "map_info"
        /**
         * One hour in milliseconds.
         */
        private const val DEFAULT_TTL = 3600000L
        private const val ASSET_URI = "file:///android_asset"
    }
}
