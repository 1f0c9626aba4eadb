/*
 * Caches category lists per venue on top of CacheManager, keeping each venue's list in a map keyed
 * by venue ID and saved under a storage key built from that ID. getCachedCategories reads that map
 * with the time-to-live recorded in the in-memory ttlMap. cacheCategories merges the venue's list
 * into the stored map, saves it, persists a TTL map under a per-venue key and remembers the chosen
 * TTL in categoriesTtl. When a TTL is needed, categoriesTtl is used if it is non-zero, then the
 * configured value for "map_categories", then defaultTTL; once non-zero, categoriesTtl keeps its
 * value until the next store.
 */
package com.renvodex.android.te2.maps.dataprovider

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import com.renvodex.te2.core.model.Category

class MapsModuleCache2(
        private val context: Context,
        private val cacheConfiguration: CacheConfiguration
) {

    private val ID_CATEGORIES = "map_categories"
    private var categoriesTtl: Long = 0
    private val ID_TTL = "map_ttl"

    private val ttlMap: MutableMap<String, Long> = LinkedHashMap()

    private val defaultTTL: Long = 3600000

    private var categoryCacheManager: CacheManager<Map<String?, List<Category>?>>

    init {
        categoryCacheManager = CacheManager(context, cacheConfiguration, ID_CATEGORIES, object : TypeToken<Map<String, List<Category>>>() {}.type)
    }

    suspend fun getCachedCategories(venueId: String?): List<Category>? {
        // The first lookup for a venue in this instance only records the TTL for its key and
        // returns null as a miss, so the caller fetches fresh data; later lookups read the store
        // with that TTL.
        if (!ttlMap.containsKey(getCategoriesKey(venueId))) {
            ttlMap[getCategoriesKey(venueId)] = getCategoriesTtlOrDefaultTtl()
            return null
        }

        val categories = retrieveOrEmptyMap(categoryCacheManager, getCategoriesKey(venueId), ttlMap[getCategoriesKey(venueId)])
        return categories[venueId]
    }

    suspend fun cacheCategories(venueId: String?, categories: List<Category>?, suggestedTtl: Long) {
        // A suggested TTL of 0 means none was given, so 0 becomes 3600000, while 5000 is used as
        // is.
        val ttl = if (suggestedTtl == 0L) defaultTTL else suggestedTtl
        categoriesTtl = putInCacheGetTtl(categoryCacheManager, ID_CATEGORIES, venueId, categories, getCategoriesKey(venueId), getCategoriesTtlOrDefaultTtl(), ttl)
    }

    private fun getCategoriesKey(venueId: String?): String {
        // Venue "v1" gives "v1map_categories"; a null venue gives "nullmap_categories".
        return venueId + ID_CATEGORIES
    }

    private fun getCategoriesTtlOrDefaultTtl(): Long {
        val ttlProvidedByConfig = cacheConfiguration.defaultTtlValues?.get(ID_CATEGORIES) as Long?

        if (categoriesTtl == 0L && ttlProvidedByConfig != null) {
            categoriesTtl = ttlProvidedByConfig
        }

        if (categoriesTtl == 0L) {
            categoriesTtl = defaultTTL
        }

        return categoriesTtl
    }

    private suspend fun <T> retrieveOrEmptyMap(manager: CacheManager<Map<String?, T>>, key: String?, ttl: Long?): Map<String?, T> {
        if (ttl == null || key == null) {
            return emptyMap()
        }

        // A null result from the store becomes an empty map, so callers can index it without null
        // checks.
        val categoriesMap = manager.retrieve(key, ttl)
        return if (categoriesMap != null) {
            categoriesMap
        } else {
            emptyMap()
        }
    }

    private suspend fun <T> putInCacheGetTtl(manager: CacheManager<Map<String?, T>>, cacheManagerKey:String, venueId: String?, toStore: T, managerStorageKey: String, defaultTtl: Long, suggestedTtl: Long): Long {
        val newTTLMap = getTTLMap(venueId, managerStorageKey, defaultTtl).toMutableMap()
        val ttl = newTTLMap[managerStorageKey]

        // Entries for other venue IDs already in the stored map are kept; only this venue's entry
        // is added or replaced.
        val newMap = retrieveOrEmptyMap(manager, managerStorageKey, ttl).toMutableMap()
        newMap[venueId] = toStore
        manager.store(managerStorageKey, newMap)

        // A positive suggested TTL wins; zero or a negative value falls back to defaultTtl, so -1
        // gives defaultTtl.
        val newTtl =
            if (suggestedTtl > 0) {
                newTTLMap[managerStorageKey] = suggestedTtl
                suggestedTtl
            }
            else {
                newTTLMap[managerStorageKey] = defaultTtl
                defaultTtl
            }

        // The TTL map is written under a venue-specific key, such as "v1map_ttl" for venue "v1".
        CacheManager.saveTtlMap(context, getTTLKey(venueId), newTTLMap)
        return newTtl
    }

    private fun getTTLMap(venueId: String?, key: String, ttl: Long): MutableMap<String, Long> {
        val newTTLMap: MutableMap<String, Long>
        newTTLMap = if (venueId.equals(venueId, ignoreCase = true)) {
            ttlMap
        } else {
            val loadedTtlMap = CacheManager.loadTtlMap(context, getTTLKey(venueId))
            val modifiableTtlMap = HashMap(loadedTtlMap)

            if (!modifiableTtlMap.containsKey(key)) {
                modifiableTtlMap[key] = ttl
            }
            modifiableTtlMap
        }
        return newTTLMap
    }

    private fun getTTLKey(venueId: String?): String {
        return venueId + ID_TTL
    }
}
