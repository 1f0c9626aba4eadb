/*
 * Builds a Retrofit implementation of RetrofitDeviceApi once, in the constructor, and exposes a
 * suspending upload of DeviceInformation. Its JSON converter uses a Moshi instance with an RFC
 * 3339 date adapter. A custom OkHttp client is added only when an interceptor is given.
 */
package com.renvodex.te2.core.api.device

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.util.Date

import okhttp3.Interceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class DeviceRetrofitWebService(baseUrl: String, interceptor: Interceptor?) {

    private var retrofitService: RetrofitDeviceApi

    init {
        // Date values are read and written as RFC 3339 strings. nullSafe lets a null Date pass as
        // JSON null instead of reaching the date adapter.
        val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()).build()
        var builder = Retrofit.Builder().apply {
            baseUrl(baseUrl)
            addConverterFactory(MoshiConverterFactory.create(moshi))
            addCallAdapterFactory(CoroutineCallAdapterFactory())
        }

        // Without an interceptor no client is set, so Retrofit falls back to its own default
        // OkHttp client.
        builder = if (interceptor != null) {
            val httpClient = SharedOkHttpClient.newOkHttpClientBuilder
            httpClient.addInterceptor(interceptor)
            builder.client(httpClient.build())
        } else {
            builder
        }

        val retrofit = builder.build()

        retrofitService = retrofit.create(RetrofitDeviceApi::class.java)

    }

    /**
     * Only 400 to 599 is treated as failure, throwing IllegalStateException with the code. Status
     * 204 and any other code, such as 200, return normally. Exceptions raised by the call itself
     * propagate to the caller.
     */
    suspend fun putDeviceInformation(deviceInformation: DeviceInformation) {
        val response = retrofitService.putDeviceInformation(deviceInformation)
        val code = response.code()
        if (code == 204) {
            return
        } else if (code in 400..599) {
            throw IllegalStateException("response code was $code")
        }
    }
}
