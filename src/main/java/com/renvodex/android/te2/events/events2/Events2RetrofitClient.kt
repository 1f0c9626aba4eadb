/*
 * Wraps a Retrofit service that fetches event lists, events for a single date and event
 * categories, passing the venue id and language given at construction on every call. The service
 * is built lazily on first use, over a client from the shared OkHttp builder, with Moshi reading
 * dates as RFC 3339 strings.
 */
package com.renvodex.android.te2.events.events2

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renvodex.android.te2.events.events2.rest.Events2ApiResponse
import com.renvodex.android.te2.events.events2.rest.Events2CategoriesApiResponse
import com.renvodex.android.te2.events.events2.rest.Events2Service
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class Events2RetrofitClient(val baseUrl: String, val venueId: String, val language: String) {

    /**
     * This is built once on first access, so constructing the client does no setup and later calls
     * reuse the same service.
     */
    private val events2Service by lazy {

        val okHttpClient = createHttpClient()

        // nullSafe lets JSON nulls in date fields decode to null instead of reaching the RFC 3339
        // adapter.
        val moshi = Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .build()

        Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
                .create(Events2Service::class.java)
    }


    suspend fun getEventsListData(days: Int): Response<Events2ApiResponse> {
        // The lazy service creation and the awaited request both run on the IO dispatcher; the raw
        // Response is returned, so callers must check its status.
        return withContext(Dispatchers.IO) {
            val eventsAsync = events2Service.fetchEventsListAsync(venueId, language, days)
            eventsAsync.await()
        }
    }

    suspend fun getEventsByDateData(date: String): Response<Events2ApiResponse> {
        return withContext(Dispatchers.IO) {
            val eventsAsync = events2Service.fetchEventsByDateAsync(venueId, language, date)
            eventsAsync.await()
        }
    }

    /**
     * This returns an unexecuted Call, and the caller decides how to run it.
     */
    fun getEventCategories(): Call<Events2CategoriesApiResponse> = events2Service.fetchEventCategories(venueId, language)

    private fun createHttpClient(): OkHttpClient = SharedOkHttpClient.newOkHttpClientBuilder.build()
}
