/*
 * Mediates user profile and account operations between a local cache and a web service, with both
 * RxJava and coroutine versions of most flows. Profile reads are cache-first: the network is used
 * when nothing is cached, or when online and the cache is stale or bypassed. Each successful fetch
 * stores the profile and email and stamps the retrieval time. Account creation and validation hand
 * tokens to the delegate only when uuid, access token and refresh token are all present. The
 * timestamp and connectivity flag are plain mutable fields shared by every flow.
 */
package com.renvodex.android.te2.user

import com.renvodex.android.te2.user.api.json.model.request.PasswordRequest
import com.renvodex.android.te2.user.api.json.model.response.AccountResponse
import com.renvodex.android.te2.user.api.webservice.UserWebService
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.transform.Transforms
import com.renvodex.te2.core.model.User
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * As a singleton, every caller shares one retrieval timestamp and one connectivity flag.
 */
@Singleton
class UserRepository @Inject constructor(
        private val userCache: UserCache,
        private val userWebService: UserWebService,
        private val userModuleDelegate: UserModuleDelegate,
        private val config: UserModuleConfig) {

    /**
     * Starts at 0 and is kept only in memory, so a profile cached before this instance fetched
     * anything counts as stale unless the cache duration exceeds the current epoch milliseconds.
     */
    private var lastUserProfileRetrievalTimeStamp: Long = 0

    // The cached profile is considered fresh while within the configured cache duration
    private fun isRecentProfileInfo() = lastUserProfileRetrievalTimeStamp + config.profileCacheDuration.toLong() > System.currentTimeMillis()
    /**
     * Defaults to true, so until a disconnect is reported, a stale cache triggers a network fetch.
     */
    private var isConnectedToNetwork = true

    /**
     * With no cached profile the network is always used, even offline. Example: cached, online,
     * last fetch 10 000 ms ago, duration 60 000 ms, ignoreCache false gives the cached profile.
     * The same case offline gives the cached profile even when it is stale.
     */
    fun fetchUserProfile(ignoreCache: Boolean = false): Observable<UserProfile> {
        val cachedUserProfile = userCache.loadUserProfile()
        return when {
            cachedUserProfile == null -> retrieveUserProfile().toObservable()
            isConnectedToNetwork && (!isRecentProfileInfo() || ignoreCache) -> retrieveUserProfile().toObservable()
            else -> Observable.just(cachedUserProfile)
        }

    }

    /**
     * Applies the same three-way choice as fetchUserProfile, but suspends and reads the cache on
     * the IO dispatcher.
     */
    suspend fun fetchUserProfileAsync(ignoreCache: Boolean = false): UserProfile? = withContext(Dispatchers.IO) {
        val cachedUserProfile = userCache.loadUserProfile()
        when {
            cachedUserProfile == null -> retrieveUserProfileAsync()
            isConnectedToNetwork && (!isRecentProfileInfo() || ignoreCache) -> retrieveUserProfileAsync()
            else -> cachedUserProfile
        }
    }

    suspend fun fetchCachedUserProfileAsync() = withContext(Dispatchers.IO) {
        userCache.loadUserProfile()
    }

    /**
     * Never touches the network: an empty cache becomes an IllegalStateException error rather than
     * a fetch.
     */
    fun fetchCachedUserProfile(): Single<User> {
        val cachedUser = userCache.loadUserProfile()?.let {
            Observable.just(it).map(Transforms.userProfileToUser()).singleOrError()
        }
        return cachedUser ?: Single.error(IllegalStateException("Cached user is null"))
    }

    /**
     * Both connectivity callbacks affect only whether a stale cached profile is refetched.
     */
    fun onNetworkConnected() {
        isConnectedToNetwork = true
    }

    fun onNetworkDisconnected() {
        isConnectedToNetwork = false

    }

    /**
     * Cache writes and the timestamp happen only on a successful emission, so a failed request
     * leaves the old cache and stale timestamp in place.
     */
    private fun retrieveUserProfile(): Single<UserProfile> =
            userWebService.fetchProfile()
                    .map(Transforms.profileResponseToUserProfile())
                    .doOnSuccess { userProfile ->
                        userCache.storeUserProfile(userProfile)
                        lastUserProfileRetrievalTimeStamp = System.currentTimeMillis()
                        // A profile without an email keeps whatever email was stored before.
                        userProfile.email?.let { userCache.storeUserEmail(it) }
                    }

    /**
     * Uses a different response transform than the Rx path; an exception from the request
     * propagates before any cache write.
     */
    private suspend fun retrieveUserProfileAsync() = withContext(Dispatchers.IO) {
        val userProfileResponse = userWebService.fetchProfileAsync()
        val userProfile = Transforms.meResponseToUserProfile(userProfileResponse)
        userCache.storeUserProfile(userProfile)
        lastUserProfileRetrievalTimeStamp = System.currentTimeMillis()
        userProfile.email?.let { userCache.storeUserEmail(it) }
        userProfile
    }

    /**
     * The cache is written on the IO dispatcher first, then the delegate is notified on the main
     * dispatcher, and the response uuid is returned.
     */
    suspend fun createAccountAsync(userProfile: UserProfile, password: String): String = withContext(Dispatchers.IO) {
        val createAccountRequest = Transforms.userProfileToAccountRequest(userProfile, password)
        val createAccountResponse = userWebService.createAccountAsync(createAccountRequest)
        val enrichedUserProfile = userProfile.copy(uuid = createAccountResponse.uuid)
        updateCache(createAccountResponse, enrichedUserProfile)
        withContext(Dispatchers.Main) {
            notifyUserModuleDelegate(createAccountResponse, enrichedUserProfile)
        }
        return@withContext createAccountResponse.uuid!!
    }

    private fun updateCache(createAccountResponse: AccountResponse, enrichedUserProfile: UserProfile) {
        with(userCache) {
            storeUserUUID(createAccountResponse.uuid)
            // The response's account id is what gets stored as the user email.
            storeUserEmail(createAccountResponse.accountId)
            storeUserProfile(enrichedUserProfile)
        }
    }

    internal fun notifyUserModuleDelegate(createAccountResponse: AccountResponse,
                                          enrichedUserProfile: UserProfile) {
        // If any of uuid, access token or refresh token is missing, both delegate callbacks are
        // skipped with no error.
        val uuid = createAccountResponse.uuid ?: return
        val accessToken = createAccountResponse.accessToken ?: return
        val refreshToken = createAccountResponse.refreshToken ?: return
        // A profile without an email is reported as an empty string.
        userModuleDelegate.onAccountCreated(uuid, enrichedUserProfile.email ?: "", accessToken, refreshToken)
        userModuleDelegate.onSignUpSuccess()
    }


    /**
     * The cached profile is cleared on subscription, before the request finishes, so even a failed
     * update forces the next profile read to the network.
     */
    fun updateUserProfile(userProfile: UserProfile): Completable =
            userWebService.updateProfile(Transforms.userProfileToUpdateUserRequest(userProfile))
                    .doOnSubscribe { userCache.clearCachedUserProfile() }
                    .doOnComplete {
                        userCache.storeUserUUID(userProfile.uuid)
                        userCache.storeUserEmail(userProfile.email!!)
                    }


    /**
     * Unlike the Rx version, the cache is cleared only after the request returns, so an exception
     * leaves it intact.
     */
    suspend fun updateUserProfileAsync(userProfile: UserProfile) {
        val updateUserRequest = Transforms.userProfileToUpdateUserRequest(userProfile)
        userWebService.updateProfileAsync(updateUserRequest)
        userCache.clearCachedUserProfile()
        userCache.storeUserUUID(userProfile.uuid)
        userCache.storeUserEmail(userProfile.email!!)
    }


    /**
     * Validation completes normally when the response is empty or lacks a token field; the
     * delegate then gets no callback. The email passed on comes from the cache, which
     * sendOneTimePassword fills.
     */
    fun validateAccount(user: String?, otp: String): Completable =
            userWebService.validateAccount(Transforms.otpToValidateAccountRequest(otp), user)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { response ->
                        if (response.isPresent) {
                            response.get().apply {
                                val uuid = uuid ?: return@doOnSuccess
                                val accessToken = accessToken ?: return@doOnSuccess
                                val refreshToken = refreshToken ?: return@doOnSuccess
                                userModuleDelegate.onAccountValidated(uuid, userCache.fetchUserEmail().orEmpty(), accessToken, refreshToken)
                            }
                        }
                    }.toCompletable()

    /**
     * Storing the email first lets validateAccount report it later.
     */
    fun sendOneTimePassword(email: String): Completable {
        userCache.storeUserEmail(email)
        return userWebService.fetchOTPForAccount(email)
    }

    /**
     * Unlike sendOneTimePassword, this leaves the stored email unchanged.
     */
    fun sendForgotPasswordRequest(email: String?): Completable =
            userWebService.fetchOTPForAccount(email)

    /**
     * A reset is authorised by the OTP and addressed by email; changePassword instead sends the
     * existing credential with a null email.
     */
    fun resetPassword(email: String, newPassword: String, otp: String): Completable {
        val passwordRequest = PasswordRequest().apply {
            newCredential = newPassword
            this.otp = otp
        }

        return userWebService.updatePassword(passwordRequest, email)
    }

    fun changePassword(oldPassword: String, newPassword: String): Completable {
        val passwordRequest = PasswordRequest().apply {
            existingCredential = oldPassword
            newCredential = newPassword
        }

        return userWebService.updatePassword(passwordRequest, null)
    }
}
