/*
 * Caches a venue's categories API response through a CacheManager, with folder and key names built
 * from the venue id. storeData writes under that key. dataTask reads the same key asynchronously
 * and passes a seven-day span in milliseconds.
 */
package com.renvodex.android.te2.events.events2

import android.content.Context
import com.google.android.gms.tasks.Task
import com.renvodex.android.te2.events.events2.rest.Events2CategoriesApiResponse
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import java.util.concurrent.TimeUnit

class EventCategoryCache(
    context: Context,
    venueId: String
) {
    private val EVENT_CATEGORY_FOLDER_SUFFIX = "_eventCategoryCache"
    private val EVENT_CATEGORY_DATA_SUFFIX = "_eventCategoryData"
    private val SEVEN_DAYS = TimeUnit.DAYS.toMillis(7)

    private val cacheConfiguration: CacheConfiguration = CacheConfiguration(true, true)
    /**
     * Property initializers run top to bottom, so these names must stay above eventsCacheManager;
     * venue "v1" gives folder "v1_eventCategoryCache" and key "v1_eventCategoryData".
     */
    private var EVENT_CATEGORY_FOLDER = venueId + EVENT_CATEGORY_FOLDER_SUFFIX
    private var EVENT_CATEGORY_DATA = venueId + EVENT_CATEGORY_DATA_SUFFIX

    private val eventsCacheManager = CacheManager<Events2CategoriesApiResponse>(
        context,
        cacheConfiguration,
        EVENT_CATEGORY_FOLDER,
        Events2CategoriesApiResponse::class.java
    )

    /**
     * As a getter, each access starts a new retrieval task.
     */
    val dataTask: Task<Events2CategoriesApiResponse> get() = eventsCacheManager.retrieveAsyncTask(EVENT_CATEGORY_DATA, SEVEN_DAYS)

    fun storeData(data: Events2CategoriesApiResponse) {
        eventsCacheManager.store(EVENT_CATEGORY_DATA, data)
    }
}
