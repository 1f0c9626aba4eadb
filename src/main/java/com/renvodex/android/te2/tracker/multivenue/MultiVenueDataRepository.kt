package com.renvodex.android.te2.tracker.multivenue

import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The brand's places (venues with their geofence and beacons) from the multi-venue URL.
 */
object MultiVenueDataRepository {

    private interface MultiVenueService {
        @GET
        fun getPlaces(@Url url: String): Call<MultiVenueResponse>
    }

    /**
     * Null when the server answers with an error; a failed request throws.
     */
    suspend fun getMultiVenuePlaceFromWeb(url: String): MultiVenueResponse? {
        val service = Retrofit.Builder()
            .baseUrl(url.toHttpUrl().resolve("/")!!)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .client(SharedOkHttpClient.okHttpClient)
            .build()
            .create(MultiVenueService::class.java)
        return suspendCoroutine { continuation -> service.getPlaces(url).enqueue(MultiVenueResponseCallback(continuation)) }
    }
}
