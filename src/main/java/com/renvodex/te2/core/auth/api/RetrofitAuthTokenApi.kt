/*
 * One POST of the request as JSON; the Response is returned even for error statuses, leaving the
 * check to AuthTokenWebService.
 */
package com.renvodex.te2.core.auth.api

import com.renvodex.te2.core.auth.model.AuthResponse
import com.renvodex.te2.core.auth.model.TE2AuthRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitAuthTokenApi {
    @POST("auth/token")
    suspend fun acquireToken(@Body authRequest: TE2AuthRequest): Response<AuthResponse>
}
