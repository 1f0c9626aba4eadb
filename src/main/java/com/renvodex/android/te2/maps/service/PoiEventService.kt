/*
 * Retrofit declaration of the call that fetches a POI's events, with the language and the day
 * counts sent as query parameters. The returned Call does nothing until the caller executes or
 * enqueues it.
 */
package com.renvodex.android.te2.maps.service

import com.renvodex.android.te2.maps.poi.PoiEventApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PoiEventService {
    @GET("pois/{poiId}/events")
    fun getEventsForPoi(@Path("poiId") poiId: String, @Query("language") language: String,
                        @Query("daysToFetch") daysToFetch: Int, @Query("daysMax") daysMax: Int): Call<PoiEventApiResponse>
}
