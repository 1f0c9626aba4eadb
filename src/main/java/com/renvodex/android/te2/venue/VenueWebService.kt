/*
 * Builds one Retrofit service at construction and uses it for every getVenueInfo call. That call
 * suspends on the GET and returns the parsed venue with a flat map of the response headers. Moshi
 * reads Detail values with DetailJsonAdapter, and the optional interceptor is added to the OkHttp
 * client only when one is given.
 */
package com.renvodex.android.te2.venue

import android.content.Context
import com.renvodex.te2.core.model.Detail
import com.renvodex.te2.core.model.DetailJsonAdapter
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import okhttp3.Interceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Fetches a venue from the app server, with the response headers (they carry its cache time).
 */
class VenueWebService(context: Context, baseUrl: String, interceptor: Interceptor?) {

    private val retrofitService: RetrofitVenueInfoAPI

    init {
        val moshi = Moshi.Builder()
                .add(Detail::class.java, DetailJsonAdapter())
                .build()
        retrofitService = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(SharedOkHttpClient.newOkHttpClientBuilder.apply {
                    interceptor?.let { addInterceptor(it) }
                }.build())
                .build()
                .create(RetrofitVenueInfoAPI::class.java)
    }

    /**
     * Throws when the server does not answer with the venue.
     */
    suspend fun getVenueInfo(venueId: String): Pair<Venue, Map<String, String>> {
        val response = retrofitService.getVenue(venueId)
        val venue = response.body()
        // Non-2xx codes and a missing body both throw: a 404 gives "venue v1: response code 404",
        // and a 204 counts as successful but has no body, so it throws too.
        if (!response.isSuccessful || venue == null) {
            throw IllegalStateException("venue $venueId: response code ${response.code()}")
        }
        val headers = HashMap<String, String>()
        // A header repeated under one name keeps only its last value, since each pair overwrites
        // the map entry.
        response.headers().forEach { (name, value) -> headers[name] = value }
        return Pair(venue, headers)
    }

    interface RetrofitVenueInfoAPI {
        @GET("venues/{venueId}")
        suspend fun getVenue(@Path("venueId") venueId: String): Response<Venue>
    }
}
