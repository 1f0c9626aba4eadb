/*
 * Calls the menu endpoint through a Retrofit service that is built once, on first use. Requests
 * use the shared OkHttp builder plus a basic-authentication interceptor built from the config's
 * credentials. Moshi decodes RFC 3339 dates and accepts null ones. The language tag given at
 * construction is sent with each request.
 */
package com.renvodex.te2.core.service

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.network.BasicAuthenticationInterceptor
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class PoiMenuRetrofitClient(val config: BaseModuleConfig, val language: String) {

    /**
     * The lazy block runs once, so the base URL and credentials are read from config only at first
     * access.
     */
    private val poiMenuService: PoiMenuService by lazy {
        val client = SharedOkHttpClient.newOkHttpClientBuilder
                .addInterceptor(interceptor)
                .build()
        val moshi = Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .build()
        Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(client)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(PoiMenuService::class.java)
    }

    suspend fun getPoiMenus(venueId: String, isCommerceEnabled: Boolean = true): Response<List<ApiPoiMenu>> {
        // Only getting the lazy service runs on the Default dispatcher, so its first construction
        // stays off the caller's thread. The request is then made and awaited in the caller's
        // context, and the raw Response is returned, so non-2xx replies arrive as unsuccessful
        // responses instead of exceptions.
        return withContext(Dispatchers.Default) {
            poiMenuService
        }.getPoiMenus(venueId, isCommerceEnabled, language).await()
    }

    /**
     * Each read builds a new interceptor, but the lazy block reads it only once.
     */
    private val interceptor
        get() = BasicAuthenticationInterceptor(config.appUserId, config.username, config.password, config.appId, config.contentVersion)
}
