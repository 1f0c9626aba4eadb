/*
 * A Retrofit interface. The list and per-date calls return Deferred for coroutine callers, while
 * categories return a plain Call that the caller executes or enqueues. Every call names the venue
 * in the path and sends the language in the Accept-Language header.
 */
package com.renvodex.android.te2.events.events2.rest

import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The events API: the events of the next days, the events of one date, and the categories.
 */
interface Events2Service {

    /**
     * The result is wrapped in Response, so an HTTP error arrives as an unsuccessful Response
     * rather than as an exception.
     */
    @GET("events/venues/{venueId}/events")
    fun fetchEventsListAsync(
            @Path("venueId") venueId: String,
            @Header("Accept-Language") language: String,
            @Query("days") days: Int
    ): Deferred<Response<Events2ApiResponse>>

    @GET("events/venues/{venueId}/events/{date}")
    fun fetchEventsByDateAsync(
            @Path("venueId") venueId: String,
            @Header("Accept-Language") language: String,
            @Path("date") date: String
    ): Deferred<Response<Events2ApiResponse>>

    @GET("events/venues/{venueId}/categories")
    fun fetchEventCategories(
            @Path("venueId") venueId: String,
            @Header("Accept-Language") language: String
    ): Call<Events2CategoriesApiResponse>
}
