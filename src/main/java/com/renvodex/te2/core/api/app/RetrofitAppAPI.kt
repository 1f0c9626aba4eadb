/*
 * Retrofit declarations of the app server's venue calls (module lists, display categories and POI
 * status), resolved against the configured base URL.
 */
package com.renvodex.te2.core.api.app

import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.model.PointOfInterestResult
import com.renvodex.te2.core.model.UserInterfaceDisplayCategorization
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface RetrofitAppAPI {
    /**
     * Suspend calls return the Response itself, so an error status arrives as a response, not as a
     * thrown exception.
     */
    @GET("venues/{venueId}/modules/{moduleSetId}")
    suspend fun getVenueModules(@Path("venueId") venueId: String, @Path("moduleSetId") moduleSetId: String): Response<List<Module>>

    @GET("venues/{venueId}/modules")
    suspend fun getDefaultVenueModules(@Path("venueId") venueId: String): Response<List<Module>>

    /**
     * Returns a Call that does nothing until the caller executes or enqueues it.
     */
    @GET("venues/{venueId}/display-categories")
    fun getDisplayCategories(@Path("venueId") venueId: String): Call<UserInterfaceDisplayCategorization>

    @GET("venues/{venueId}/pois/status")
    fun getPoiStatus(@Path("venueId") venueId: String): Call<List<PointOfInterestResult>>
}
