package com.renvodex.te2.core.api.tracker

import com.renvodex.te2.core.model.MessageActionEvent
import com.renvodex.te2.core.model.MessageLinkTappedEvent
import com.renvodex.te2.core.network.SharedOkHttpClient
import okhttp3.Interceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sends the app's tracker events (message actions, message link taps) to the app server.
 */
class TrackerRetrofitWebService(baseUrl: String, interceptor: Interceptor?) {

    private val retrofitService: RetrofitTrackerApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(SharedOkHttpClient.newOkHttpClientBuilder.apply {
                interceptor?.let { addInterceptor(it) }
            }.build())
            .build()
            .create(RetrofitTrackerApi::class.java)

    suspend fun trackMessageLinkTapped(event: MessageLinkTappedEvent) {
        checkResponse(retrofitService.postMessageLinkTapped(event))
    }

    suspend fun trackMessageAction(event: MessageActionEvent) {
        checkResponse(retrofitService.postMessageAction(event))
    }

    private fun checkResponse(response: Response<Unit>) {
        if (!response.isSuccessful) {
            throw IllegalStateException("response code was ${response.code()}")
        }
    }

    interface RetrofitTrackerApi {
        @POST("tracker/events")
        suspend fun postMessageLinkTapped(@Body event: MessageLinkTappedEvent): Response<Unit>

        @POST("tracker/events")
        suspend fun postMessageAction(@Body event: MessageActionEvent): Response<Unit>
    }
}
