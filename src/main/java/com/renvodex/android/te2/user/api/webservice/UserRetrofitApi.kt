/*
 * Retrofit declarations for the identity service. The Rx variants return Single or Completable,
 * while the suspend variants return the parsed body directly or a raw Response. UserWebService
 * wraps each of them and adds its error handling.
 */
package com.renvodex.android.te2.user.api.webservice

import com.renvodex.android.te2.user.api.json.model.request.CreateAccountRequest
import com.renvodex.android.te2.user.api.json.model.request.PasswordRequest
import com.renvodex.android.te2.user.api.json.model.request.UpdateUserRequest
import com.renvodex.android.te2.user.api.json.model.request.ValidateAccountRequest
import com.renvodex.android.te2.user.api.json.model.response.AccountResponse
import com.renvodex.android.te2.user.api.json.model.response.MeResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * The identity service's account paths, relative to the identity base URL.
 */
interface UserRetrofitApi {

    @GET("users/me")
    fun fetchProfile(): Single<MeResponse>

    @GET("users/me")
    suspend fun fetchProfileAsync(): MeResponse

    @POST("users")
    suspend fun createAccountAsync(@Body request: CreateAccountRequest): AccountResponse

    @PUT("users/me")
    fun updateProfile(@Body request: UpdateUserRequest): Completable

    /**
     * Returns the raw Response, so a non-2xx status does not throw here;
     * UserWebService.updateProfileAsync checks the status itself.
     */
    @PUT("users/me")
    suspend fun updateProfileAsync(@Body request: UpdateUserRequest): Response<Unit>

    /**
     * Wrapped in Response so the caller can see the status and a body that may be empty; accountId
     * goes into the query string.
     */
    @POST("users/validate")
    fun validateAccount(@Body request: ValidateAccountRequest, @Query("accountId") accountId: String?): Single<Response<AccountResponse>>

    @POST("users/otp")
    fun fetchOTPForAccount(@Query("accountId") accountId: String?): Completable

    @PUT("users/password")
    fun updatePassword(@Body request: PasswordRequest, @Query("accountId") accountId: String?): Completable
}
