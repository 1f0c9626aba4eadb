/*
 * Builds its Retrofit client once per instance with a plain Moshi, so MessageInfo is read by its
 * generated adapter, and turns each reply into a list or an exception.
 */
package com.renvodex.te2.core.api.messages

import com.renvodex.te2.core.api.messages.model.MessageInfo
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import okhttp3.Interceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Fetches a venue's messages from the app server.
 */
class MessagesRetrofitService(baseUrl: String, interceptor: Interceptor?) : AsyncMessagesWebService {

    private val retrofitService: RetrofitMessagesApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .client(SharedOkHttpClient.newOkHttpClientBuilder.apply {
                // The optional interceptor is added to the builder before build; with null, the
                // client is left as the builder makes it.
                interceptor?.let { addInterceptor(it) }
            }.build())
            .build()
            .create(RetrofitMessagesApi::class.java)

    /**
     * Throws when the server answers with an error.
     */
    override suspend fun getMessages(venueId: String?): List<MessageInfo>? {
        // A null venue returns null without sending a request.
        venueId ?: return null
        val response = retrofitService.getMessages(venueId)
        if (!response.isSuccessful) {
            // Any non-2xx status throws, with the venue and the status code in the message.
            throw IllegalStateException("messages of $venueId: response code ${response.code()}")
        }
        // Null when a successful reply has no body.
        return response.body()
    }

    interface RetrofitMessagesApi {
        @GET("venues/{venueId}/messages")
        suspend fun getMessages(@Path("venueId") venueId: String): Response<List<MessageInfo>>
    }
}
