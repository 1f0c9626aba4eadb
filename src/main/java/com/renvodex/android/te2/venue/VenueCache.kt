/*
 * Keeps venues in a persistent cache, with one entry per venue id, and tracks how long each entry
 * may be read back. A per-id TTL map feeds retrieve. It is seeded from a shared venueTtl, which
 * starts from the configured default for the venue key and is replaced by the latest nonzero TTL
 * from response headers. Writes run on an AsyncTask, so the TTL update in cacheVenue does not wait
 * for the store to finish.
 */
package com.renvodex.android.te2.venue

import android.content.Context
import android.os.AsyncTask
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import com.renvodex.te2.core.caching.CacheUtils
import com.renvodex.te2.core.model.Venue
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class VenueCache(private val context: Context, private val config: VenueModuleConfig) {
    private val ttlMap = ConcurrentHashMap<String,Long>()
    private var cacheConfiguration: CacheConfiguration = config.cacheConfiguration

    private var cacheManager: CacheManager<Map<String, Venue>> =
        CacheManager(context, cacheConfiguration, "venue_module_cache", object : TypeToken<Map<String, Venue>>() {}.type)

    /**
     * Zero means not yet loaded. The first read takes the configured default for the venue key if
     * one exists; otherwise the value stays zero and the lookup is tried again on each read.
     */
    private var venueTtl: Long = 0
        get() {
            if (field == 0L && cacheConfiguration.defaultTtlValues != null && cacheConfiguration.defaultTtlValues.containsKey(ID_VENUE)) {
                field = ((config.baseSettings.cacheConfiguration.defaultTtlValues[ID_VENUE]!! as Number)).toLong()
            }
            return field
        }




    /**
     * A venue's TTL is fixed on its first lookup and is changed later only by cacheVenue. Returns
     * null when retrieve yields no map or the map lacks the id.
     */
    suspend fun getCachedVenue(venueId: String): Venue? {
        // start with default ttl if not already set
        if (!ttlMap.containsKey(venueId)) {
            ttlMap[venueId] = venueTtl
        }
        val ttl = ttlMap[venueId]!!
        val cachedVenues: Map<String, Venue>? = cacheManager.retrieve(venueId, ttl)
        var venue: Venue? = null
        if (cachedVenues != null) {
            venue = cachedVenues[venueId]
        }
        return venue
    }

    fun cacheVenue(venueId: String, venue: Venue, headers: Map<String, String>) {
        CacheAsyncTask(venueId, venue, cacheManager).execute(null)

        // keep the ttl from the response headers for the next lookup
        val ttl = CacheUtils.extractTtl(headers)
        // Example: headers giving 300 set both this venue's TTL and the shared default to 300,
        // while a zero result leaves this venue on the current shared value.
        if (ttl != 0L) {
            ttlMap[venueId] = ttl
            venueTtl = ttl
        } else {
            ttlMap[venueId] = venueTtl
        }
    }

    private class CacheAsyncTask(internal var venueId: String, internal var venue: Venue, private val mCacheManager: CacheManager<Map<String, Venue>>) : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            val venueHashMap = HashMap<String, Venue>()
            venueHashMap[venueId] = venue
            mCacheManager.store(venueId, venueHashMap)
            return null
        }

    }

    companion object {
        private const val ID_VENUE = "venue"
    }

}
