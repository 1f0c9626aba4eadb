/*
 * Retrofit declaration for fetching a venue's points of interest that offer menus.
 */
package com.renvodex.te2.core.service

import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PoiMenuService {
    /**
     * For example, venueId "v1" with true and "en" requests
     * venues/v1/poi-menus?commerce=true&lang=en, relative to the client's base URL.
     */
    @GET("venues/{venueId}/poi-menus")
    fun getPoiMenus(
            @Path("venueId") venueId: String,
            @Query("commerce") isCommerceEnabled: Boolean,
            @Query("lang") language: String
    ): Deferred<Response<List<ApiPoiMenu>>>
}
