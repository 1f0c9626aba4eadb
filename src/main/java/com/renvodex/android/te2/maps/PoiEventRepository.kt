/*
 * Fetches a POI's events through the Retrofit client on a background thread pool and returns the
 * result as a Play services Task.
 */
package com.renvodex.android.te2.maps

import android.os.AsyncTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.android.te2.maps.poi.PoiEventApiResponse
import com.renvodex.android.te2.maps.service.PoiEventRetrofitClient
import com.renvodex.te2.core.CoreModule
import java.util.Locale

/**
 * The events held at a POI, from the app server.
 */
object PoiEventRepository {

    /**
     * Built on first use, so the device language is read only once, at that point.
     */
    private val client by lazy { PoiEventRetrofitClient(CoreModule.baseModuleConfig, Locale.getDefault().language) }

    /** A failed request fails the task; an empty answer gives null. */
    fun fetchEventsByPoiId(poiId: String): Task<PoiEventApiResponse?> = Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR) {
        // execute() blocks until the answer arrives, so the call runs on THREAD_POOL_EXECUTOR and
        // not on the caller's thread.
        val response = client.getEventsForPoi(poiId).execute()
        if (!response.isSuccessful) throw Exception("events for $poiId: ${response.code()}")
        response.body()
    }
}
