/*
 * Wraps a single CacheManager entry, kept in memory and on disk, and every read uses a seven-day
 * ttl.
 */
package com.renvodex.te2.core.caching

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import java.util.concurrent.TimeUnit

/**
 * Keeps the last POI menus on disk; PoiMenuRepository decides when they are refetched.
 */
class PoiMenuCache(context: Context) {

    private val cacheManager: CacheManager<List<ApiPoiMenu>> = CacheManager(
            context,
            CacheConfiguration(true, true),
            POI_MENU_FOLDER,
            object : TypeToken<List<ApiPoiMenu>>() {}.type
    )

    /**
     * Both reads treat a list stored seven days ago or more as absent: the Task completes with
     * null and the suspend form returns null.
     */
    fun getDataTask(): Task<List<ApiPoiMenu>> = cacheManager.retrieveAsyncTask(POI_MENU_DATA, SEVEN_DAYS)

    suspend fun getData(): List<ApiPoiMenu>? = cacheManager.retrieve(POI_MENU_DATA, SEVEN_DAYS)

    /**
     * Storing restarts the seven days in both layers.
     */
    fun storeData(data: List<ApiPoiMenu>) {
        cacheManager.store(POI_MENU_DATA, data)
    }

    companion object {
        private const val POI_MENU_FOLDER = "poi_menu_cache"
        private const val POI_MENU_DATA = "poi_menu_data"
        private val SEVEN_DAYS = TimeUnit.DAYS.toMillis(7)
    }
}
