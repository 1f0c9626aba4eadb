/*
 * Keeps one TakeoverData record through a CacheManager in its own folder, always under one fixed
 * key, so every store and every read target the same entry. Reads return a Task.
 */
package io.te2.defaults.takeover

import android.content.Context

import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager

import io.te2.defaults.takeover.model.TakeoverData

import java.util.concurrent.TimeUnit

class TakeoverCache {
    private val TAKEOVER_FOLDER = "takeoverCache"
    private val TAKEOVER_DATA = "takeoverData"
    private val SEVEN_DAYS = TimeUnit.DAYS.toMillis(7)

    private lateinit var takeoverCacheManager: CacheManager<TakeoverData>

    constructor(context: Context) {
        val cacheConfiguration = CacheConfiguration(true, true)
        this.takeoverCacheManager = CacheManager(context, cacheConfiguration,
                TAKEOVER_FOLDER, TakeoverData::class.java)
    }

    /**
     * Passes the fixed key and a seven-day limit of 604,800,000 ms; both methods lock this
     * instance, so calls into the manager from different threads do not interleave.
     */
    @Synchronized
    fun getDataTask(): Task<TakeoverData> {
        return takeoverCacheManager.retrieveAsyncTask(TAKEOVER_DATA, SEVEN_DAYS)
    }

    @Synchronized
    fun storeData(data: TakeoverData) {
        takeoverCacheManager.store(TAKEOVER_DATA, data)
    }
}
