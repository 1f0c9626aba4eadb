/*
 * Persists the latest events response for a venue through CacheManager, using a folder and key
 * that are both prefixed with the venue id. Reads and writes share one serial executor, so a store
 * queued before a read finishes first.
 */
package com.renvodex.android.te2.events.events2

import android.content.Context
import android.os.AsyncTask
import com.renvodex.android.te2.events.events2.rest.Events2ApiResponse
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventsCache(context: Context, venueId: String) {

    private val EVENTS_FOLDER_SUFFIX = "_eventsCache"
    private val EVENTS_DATA_SUFFIX = "_eventsData"
    private val SEVEN_DAYS = TimeUnit.DAYS.toMillis(7L)
    private val cacheConfiguration = CacheConfiguration(true, true)
    private val dispatcher: CoroutineDispatcher = AsyncTask.SERIAL_EXECUTOR.asCoroutineDispatcher()

    private val EVENTS_FOLDER = venueId + EVENTS_FOLDER_SUFFIX
    private val EVENTS_DATA = venueId + EVENTS_DATA_SUFFIX

    private val eventsCacheManager = CacheManager<Events2ApiResponse>(context, cacheConfiguration, EVENTS_FOLDER, Events2ApiResponse::class.java)

    /**
     * Seven days is passed to retrieve as the maximum age, and the nullable result means callers
     * must handle a missing entry.
     */
    suspend fun getData(): Events2ApiResponse? = withContext(dispatcher) { eventsCacheManager.retrieve(EVENTS_DATA, SEVEN_DAYS) }

    fun storeData(data: Events2ApiResponse) {
        // Fire-and-forget: this returns before the write runs, and the write is not tied to any
        // caller's lifecycle.
        GlobalScope.launch(dispatcher) {
            eventsCacheManager.store(EVENTS_DATA, data)
        }
    }
}
