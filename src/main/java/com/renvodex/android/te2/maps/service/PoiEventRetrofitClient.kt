/*
 * Sets up a Retrofit service for POI events once, during construction, using the configured base
 * URL, a Moshi converter that reads RFC 3339 dates, and an HTTP client built from the shared
 * builder. Each lookup then passes the POI id together with the fixed language and day-range
 * constants. The returned Call has not been run yet, so the caller must execute or enqueue it.
 */
package com.renvodex.android.te2.maps.service

import com.renvodex.android.te2.maps.poi.PoiEventApiResponse
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

class PoiEventRetrofitClient(val config: BaseModuleConfig, val language: String) {
    private val poiEventService: PoiEventService

    companion object {
        private const val DAYS_TO_FETCH = 90
        private const val DAYS_MAX = 3
    }

    init {
        val okHttpClientBuilder = SharedOkHttpClient.newOkHttpClientBuilder
        // nullSafe lets a JSON null date map to a null Date instead of failing the whole response.
        val moshi = Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(okHttpClientBuilder.build())
                .build()
        poiEventService = retrofit.create(PoiEventService::class.java)
    }

    /**
     * Each call produces a new Call, and a Retrofit Call can run only once, so a retry needs a
     * fresh call to this method.
     */
    fun getEventsForPoi(poiId: String): Call<PoiEventApiResponse> {
        return poiEventService.getEventsForPoi(
                poiId = poiId,
                language = language,
                daysToFetch = DAYS_TO_FETCH,
                daysMax = DAYS_MAX)
    }

}
