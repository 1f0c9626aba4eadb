/*
 * Builds its Retrofit API in the companion and hands it to BaseWebService, which supplies
 * retrofitApi and the error mapping that this class refines for the identity service's statuses.
 */
package com.renvodex.te2.core.auth.api

import com.renvodex.te2.core.api.ApiError
import com.renvodex.te2.core.api.BaseWebService
import com.renvodex.te2.core.auth.model.AuthResponse
import com.renvodex.te2.core.auth.model.TE2AuthRequest
import com.renvodex.te2.core.auth.model.error.AccountLockedException
import com.renvodex.te2.core.auth.model.error.UnauthorizedException
import com.renvodex.te2.core.network.SharedOkHttpClient
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Exchanges a credential (none, a refresh token, a password, a federated token) for access and
 * refresh tokens at the identity service.
 */
class AuthTokenWebService(baseUrl: String, interceptor: Interceptor?) :
        BaseWebService<RetrofitAuthTokenApi>(createApi(baseUrl, interceptor)) {

    /**
     * Returns the body on a 2xx status, which may be null if it is empty; any other status throws
     * an exception built from the status code and the error body.
     */
    suspend fun acquireToken(authRequest: TE2AuthRequest): AuthResponse? {
        val response = retrofitApi.acquireToken(authRequest)
        if (response.isSuccessful) {
            return response.body()
        }
        throw createOnResponseErrorThrowable(response.code(), response.errorBody())
    }

    /**
     * For 401 the service's error type is preferred over its message; 423 keeps the message; every
     * other status goes to the base mapping.
     */
    override fun onParsedResponseErrorSuccess(apiError: ApiError): Exception {
        return when (apiError.status) {
            401 -> UnauthorizedException(apiError.errorType ?: apiError.message)
            423 -> AccountLockedException(apiError.message)
            else -> super.onParsedResponseErrorSuccess(apiError)
        }
    }

    companion object {
        /**
         * Lives in the companion because it is called in the superclass constructor argument,
         * before the instance exists; it uses Gson, unlike the Moshi services.
         */
        private fun createApi(baseUrl: String, interceptor: Interceptor?): RetrofitAuthTokenApi {
            val client = SharedOkHttpClient.newOkHttpClientBuilder.apply {
                interceptor?.let { addInterceptor(it) }
            }.build()
            return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                    .create(RetrofitAuthTokenApi::class.java)
        }
    }
}
