/*
 * Adapts UserRetrofitApi for the user module. Both profile fetches turn an HTTP 404 into
 * NoSuchProfileException. The calls that return a raw Response turn a non-2xx status into
 * HttpException, and every other call passes straight through unchanged.
 */
package com.renvodex.android.te2.user.api.webservice

import com.renvodex.android.te2.user.api.NoSuchProfileException
import com.renvodex.android.te2.user.api.json.model.request.CreateAccountRequest
import com.renvodex.android.te2.user.api.json.model.request.PasswordRequest
import com.renvodex.android.te2.user.api.json.model.request.UpdateUserRequest
import com.renvodex.android.te2.user.api.json.model.request.ValidateAccountRequest
import com.renvodex.android.te2.user.api.json.model.response.AccountResponse
import com.renvodex.android.te2.user.api.json.model.response.MeResponse
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Optional
import retrofit2.HttpException

/**
 * The user module's calls to the identity service.
 */
class UserWebService(private val api: UserRetrofitApi) {

    fun fetchProfile(): Single<MeResponse> =
            api.fetchProfile().onErrorResumeNext { e: Throwable -> Single.error(mapError(e)) }

    /**
     * Only HttpException is mapped; network and parsing failures propagate as they are.
     */
    suspend fun fetchProfileAsync(): MeResponse = try {
        api.fetchProfileAsync()
    } catch (e: HttpException) {
        throw mapError(e)
    }

    suspend fun createAccountAsync(request: CreateAccountRequest): AccountResponse = api.createAccountAsync(request)

    fun updateProfile(request: UpdateUserRequest): Completable = api.updateProfile(request)

    suspend fun updateProfileAsync(request: UpdateUserRequest) {
        val response = api.updateProfileAsync(request)
        if (!response.isSuccessful) throw HttpException(response)
    }

    /**
     * A 2xx with no body gives an empty Optional rather than an error. A non-2xx status throws
     * inside map, and RxJava delivers that as an error signal.
     */
    fun validateAccount(request: ValidateAccountRequest, accountId: String?): Single<Optional<AccountResponse>> =
            api.validateAccount(request, accountId).map { response ->
                if (!response.isSuccessful) throw HttpException(response)
                Optional.ofNullable(response.body())
            }

    fun fetchOTPForAccount(accountId: String?): Completable = api.fetchOTPForAccount(accountId)

    fun updatePassword(request: PasswordRequest, accountId: String?): Completable = api.updatePassword(request, accountId)

    /**
     * For example, an HttpException with code 404 becomes NoSuchProfileException carrying the HTTP
     * message, while a 500 or an IOException is returned as it was.
     */
    private fun mapError(e: Throwable): Throwable =
            if (e is HttpException && e.code() == 404) NoSuchProfileException(e.message()) else e
}
