/*
 * Manages the signed-in user's account by combining a repository for profile and account calls, a
 * cache holding the current user's UUID, email, profile and verified flag, and a delegate that
 * authenticates and receives sign-in and sign-out events. Most public methods pass straight
 * through to the repository or the delegate. Sign-in builds an AuthRequest, has the delegate
 * authenticate it, fetches the profile, records it through notifyUserSignIn and emits it. The
 * cache is the shared state: the signed-in checks and the email fallbacks read what
 * notifyUserSignIn stores and notifyUserSignOut clears.
 */
package com.renvodex.android.te2.user

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.facebook.login.LoginManager
import com.renvodex.android.te2.user.api.NoSuchProfileException
import com.renvodex.android.te2.user.api.SignInFailedException
import com.renvodex.android.te2.user.api.SignedInButNoSuchProfileException
import com.renvodex.android.te2.user.model.NoCachedEmailException
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.plugin.PluginProvider
import com.renvodex.android.te2.user.transform.Transforms
import com.renvodex.android.te2.user.util.CommonUtil
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.auth.model.AuthRequest
import com.renvodex.te2.core.auth.model.CredentialType
import com.renvodex.te2.core.auth.model.error.AccountLockedException
import com.renvodex.te2.core.model.Place
import com.renvodex.te2.core.model.TransactionResponse
import com.renvodex.te2.core.model.User

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.functions.Consumer

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserModuleController @Inject constructor(internal var userRepository: UserRepository, internal var userModuleDelegate: UserModuleDelegate, private val userCache: UserCache) {

    // region Fields
    @Inject
    internal lateinit var context: Context
    @Inject
    lateinit var pluginProvider: PluginProvider
        internal set
    /**
     * Being lateinit, reading this before injection throws UninitializedPropertyAccessException;
     * signInCredentialType and the Facebook error path both read it.
     */
    @Inject
    lateinit var userModuleConfig: UserModuleConfig
        internal set

    /**
     * This is recomputed on every read, so a config change affects the next email/password request
     * built. The Facebook overload of getSignInObservable sets its own type instead.
     */
    private val signInCredentialType: CredentialType
        get() = if (userModuleConfig.isFederatedSignInEnabled) CredentialType.FEDERATED else CredentialType.CREDENTIAL

    var place: Place? = null
    // endregion

    // region Public Methods
    fun isUserSignedIn(): Boolean {
        // TextUtils.isEmpty counts both null and "" as empty, so either one means no user is
        // signed in.
        val userId = userCache.fetchUserUUID()
        return !TextUtils.isEmpty(userId)
    }

    val isAccountVerified: Boolean
        get() = userCache.isAccountVerified

    fun setAccountVerified(isVerified: Boolean) {
        userCache.setAccountVerified(isVerified)
    }

    /**
     * Notify the UserModule API methods that a user has signed in. This method updates internal caches
     * as well as informs the plugged-in UserModuleDelegate of an event.
     * @param userProfile  - The user's profile.
     */
    fun notifyUserSignIn(userProfile: UserProfile) {
        // The whole cache is written before the delegate hears of the sign-in, so a delegate
        // callback that reads the cache already sees the new user.
        userCache.storeUserProfile(userProfile)
        val userUUID = userProfile.uuid
        userCache.storeUserUUID(userUUID)
        userCache.storeUserEmail(userProfile.email)
        userCache.setAccountVerified(true)

        val user = Transforms.userProfileToUser(userProfile)
        userModuleDelegate.onUserSignIn(user)
    }

    fun notifyUserSignOut() {
        // The cache is cleared before the delegate is told. The null argument separates this
        // sign-out from the failure path in authenticate, which passes the error.
        userCache.clear()
        userModuleDelegate.onUserSignOut(null)
    }

    fun shouldSignOutUser(): TransactionResponse? {
        return userModuleDelegate.shouldSignOutUser()
    }

    fun retrieveUserProfile(): Observable<UserProfile> {
        return userRepository.fetchUserProfile()
    }

    suspend fun retrieveUserProfileAsync(): UserProfile? {
        return userRepository.fetchUserProfileAsync()
    }

    suspend fun createAccountAsync(userProfile: UserProfile, password: String): String {
        return userRepository.createAccountAsync(userProfile, password)
    }

    fun updateUserProfile(userProfile: UserProfile): Completable {
        return userRepository.updateUserProfile(userProfile)
    }

    suspend fun updateUserProfileAsync(userProfile: UserProfile) {
        userRepository.updateUserProfileAsync(userProfile)
    }

    fun validateAccount(email: String, otp: String): Completable {
        return userRepository.validateAccount(email, otp)
    }

    fun sendOneTimePassword(email: String): Completable {
        return userRepository.sendOneTimePassword(email)
    }

    @Throws(NoCachedEmailException::class)
    fun sendForgotPasswordRequest(email: String?): Completable {
        // Only an empty argument together with an empty cached email throws. Otherwise the
        // argument is forwarded unchanged, even when it is null, because the cached email only
        // decides whether to throw.
        return if (TextUtils.isEmpty(email) && TextUtils.isEmpty(userCache.fetchUserEmail())) {
            throw NoCachedEmailException()
        } else userRepository.sendForgotPasswordRequest(email)
    }

    fun resetPassword(email: String, newPassword: String, otp: String): Completable {
        return userRepository.resetPassword(email, newPassword, otp)
    }

    fun changePassword(oldPassword: String, newPassword: String): Completable {
        return userRepository.changePassword(oldPassword, newPassword)
    }

    @Throws(NoCachedEmailException::class)
    fun getSignInObservable(email: String?, password: String): Observable<UserProfile> {
        var account = email
        account = if (TextUtils.isEmpty(account)) userCache.fetchUserEmail() else account

        // if the email is still empty, throw Error.
        if (TextUtils.isEmpty(account)) {
            // This is thrown when the method is called, not delivered through the Observable.
            throw NoCachedEmailException()
        } else {
            val finalAccountId = account
            // Observable.create defers the work, so each subscription builds a fresh AuthRequest
            // and starts a new authentication.
            return Observable.create { e ->
                val authRequest = AuthRequest()
                authRequest.accountId = finalAccountId
                authRequest.credential = password
                authRequest.credentialType = signInCredentialType
                authenticate(authRequest, e)
            }
        }
    }

    /**
     * This overload sets no accountId and does no cached-email check. The token alone is the
     * credential.
     */
    fun getSignInObservable(token: String): Observable<UserProfile> {
        return Observable.create { e ->
            val authRequest = AuthRequest()
            authRequest.credentialType = CredentialType.FACEBOOK
            authRequest.credential = token

            authenticate(authRequest, e)
        }
    }

    internal suspend fun fetchUserProfilePreferCacheAsync(): UserProfile? {
        // The cached profile wins, and the repository fetch runs only when the cache returns null.
        // The result can still be null if both come back empty.
        var data = userRepository.fetchCachedUserProfileAsync()
        if (data == null) {
            data = userRepository.fetchUserProfileAsync()
        }

        return data
    }

    internal fun fetchCachedUser(): Single<User> {
        return userRepository.fetchCachedUserProfile()
    }

    /**
     * On success the emitter gets one onNext and is never completed. On failure it gets one
     * onError. Nothing is emitted once the subscriber has disposed.
     */
    private fun authenticate(authRequest: AuthRequest, emitter: ObservableEmitter<UserProfile>) {
        userModuleDelegate.requestAuthenticate(authRequest, object : DataCallback<String> {
            override fun onData(data: String) {
                // The profile is fetched with fetchUserProfile(true). notifyUserSignIn runs even
                // when the emitter is already disposed, so the cache and the delegate are updated
                // whether or not anyone is still subscribed.
                userRepository.fetchUserProfile(true)
                        .compose(CommonUtil.applyStreamSchedulersToObservable())
                        .subscribe(Consumer { userProfile ->
                            notifyUserSignIn(userProfile)

                            if (!emitter.isDisposed()) {
                                emitter.onNext(userProfile)
                            }
                        }, Consumer { e ->
                            // Error Response
                            if (!emitter.isDisposed()) {
                                // For a Facebook sign-in, a missing profile is wrapped in
                                // SignedInButNoSuchProfileException along with the String the
                                // delegate returned. No Facebook logout or delegate sign-out
                                // happens on that path.
                                if (authRequest.credentialType == CredentialType.FACEBOOK) {
                                    if (e is NoSuchProfileException) {
                                        emitter.onError(SignedInButNoSuchProfileException(data, e))
                                    } else {
                                        // Log out from Facebook before passing the error on.
                                        if (userModuleConfig.isFacebookSignInEnabled) {
                                            LoginManager.getInstance().logOut()
                                        }
                                        // The delegate is told of a sign-out along with the error.
                                        // The cache is not cleared here, and anything
                                        // notifyUserSignIn stored stays in place.
                                        userModuleDelegate.onUserSignOut(e)
                                        emitter.onError(e)
                                    }
                                } else {
                                    userModuleDelegate.onUserSignOut(e)
                                    emitter.onError(e)
                                }
                            }
                        })
            }

            override fun onError(throwable: Throwable) {
                if (!emitter.isDisposed()) {
                    // The message is compared exactly and is case-sensitive. "invalid_grant"
                    // becomes a SignInFailedException with the localized incorrect-credentials
                    // text, while "Invalid_Grant" passes through unchanged. AccountLockedException
                    // is checked first, so it is never remapped.
                    val message: String? = throwable.message
                    Log.e("UserModuleController", "Unable to login: $throwable, ${throwable.message}")
                    if (throwable is AccountLockedException) {
                        emitter.onError(throwable)
                    } else if (ERROR_INVALID_GRANT == message || ERROR_UNAUTHORIZED == message || ERROR_INCORRECT_CREDENTIALS == message) {
                        emitter.onError(SignInFailedException(context.getString(R.string.te2_user_error_incorrect_credentials)))
                    } else {
                        emitter.onError(throwable)
                    }
                }
            }
        })
    }

    /**
     * Only a null UUID gives an empty Maybe. An empty string yields Maybe.just(""), whereas
     * isUserSignedIn treats "" as signed out.
     */
    fun fetchUserUuidMaybe(): Maybe<String> {
        val userId = userCache.fetchUserUUID()
        return if (userId == null) {
            Maybe.empty()
        } else {
            Maybe.just(userId)
        }
    }

    /**
     * The suspend cache read returns a non-null String, unlike the nullable fetchUserUUID used by
     * the other UUID methods.
     */
    suspend fun fetchUserUuidFromCache(): String {
        return userCache.fetchUserUUIDAsync()
    }

    fun fetchUserEmail(): String? {
        return userCache.fetchUserEmail()
    }

    fun signInDenied() {
        userModuleDelegate.signInDenied()
    }

    fun shouldSignInUser(): TransactionResponse? {
        return userModuleDelegate.shouldSignInUser()
    }

    fun signInForced() {
        userModuleDelegate.signInForced()
    }

    fun onProfileChanged(userProfile: UserProfile) {
        userModuleDelegate.onProfileChange(userProfile)
    }

    fun showTitle(title: String, backButton: Boolean) {
        userModuleDelegate.showTitle(title, backButton)
    }

    /**
     * Connectivity changes are forwarded to the repository, which reacts to them.
     */
    fun onNetworkConnected() {
        userRepository.onNetworkConnected()
    }

    fun onNetworkDisconnected() {
        userRepository.onNetworkDisconnected()
    }

    // endregion

    companion object {

        // region Error strings
        const val ERROR_INVALID_GRANT = "invalid_grant"
        /**
         * These constants are matched against Throwable.message in authenticate's onError to pick
         * the incorrect-credentials error.
         */
        const val ERROR_UNAUTHORIZED = "UNAUTHORIZED"
        const val ERROR_INCORRECT_CREDENTIALS = "INCORRECT_CREDENTIALS"
        // endregion
    }

}
