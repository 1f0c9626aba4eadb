/*
 * Builds one Retrofit service per client, with a Gson converter whose date format parses the
 * schedule times. Each fetch gets a new Call bound to the client's app id and language.
 */
package io.te2.defaults.takeover.remote

import com.google.gson.GsonBuilder
import io.te2.defaults.takeover.model.TakeoverData
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Reads the app's takeover themes and schedules from the server at baseUrl:
 * GET takeover?appId=<appIdForServer>&language=<language>.
 */
class TakeoverRetrofitClient(
    baseUrl: String,
    private val appIdForServer: String,
    private val language: String
) {

    interface TakeoverService {
        @GET("takeover")
        fun getTakeoverData(@Query("appId") appId: String,
                            @Query("language") language: String): Call<TakeoverData>
    }

    /**
     * Retrofit requires baseUrl to end with a slash, or build throws.
     */
    private val service: TakeoverService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(
            // Schedule start and end are ISO-8601 instants
            GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create()))
        .build()
        .create(TakeoverService::class.java)

    /**
     * A new call each time, so it can be enqueued on every fetch.
     */
    val takeoverData: Call<TakeoverData>
        get() = service.getTakeoverData(appIdForServer, language)
}
