/*
 * Keeps an access token and a refresh token in a persistent cache, fetches new ones from a web
 * service, and stores each response together with a signed-in flag and the user UUID.
 * fetchAccessToken lets one coroutine refresh at a time. Callers that arrive during a refresh
 * register a deferred under a mutex and receive the same result when that refresh ends.
 * authenticate runs the service call on the class's own executor, stores the response and posts
 * the result or error to the main thread. An UnauthorizedException during a refresh calls the
 * optional sign-out notifier, and logout clears both caches.
 */
package com.renvodex.te2.core.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.auth.api.AuthTokenWebService
import com.renvodex.te2.core.auth.cache.AuthTokenCache
import com.renvodex.te2.core.auth.cache.UserAuthCache
import com.renvodex.te2.core.auth.model.AuthRequest
import com.renvodex.te2.core.auth.model.AuthResponse
import com.renvodex.te2.core.auth.model.CredentialType
import com.renvodex.te2.core.auth.model.TE2AuthRequest
import com.renvodex.te2.core.auth.model.error.UnauthorizedException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Acts as its own coroutine scope over the executor's threads; when no executor is passed, a fixed
 * pool of THREAD_COUNT (two) threads is created.
 */
class AuthManager(context: Context, baseUrl: String, interceptorConfig: AuthTokenServiceInterceptorConfig? = null, executorService: ExecutorService? = null, private val signOutNotifier: SignOutNotifier? = null) : CoroutineScope {
    private val cache: AuthTokenCache = AuthTokenCache(context)
    private val userAuthCache: UserAuthCache = UserAuthCache(context)
    /**
     * Drained under the list's own lock by the callback from createDataCallback, so each queued
     * callback is notified once and then removed.
     */
    private val queuedCallbacks: MutableList<DataCallback<String>> = Collections.synchronizedList(ArrayList())

    private val executorService = executorService ?: Executors.newFixedThreadPool(THREAD_COUNT)
    private val dispatcher = this.executorService.asCoroutineDispatcher()
    private val job = SupervisorJob()
    /**
     * SupervisorJob means a failing child coroutine does not cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext
        get() = job + dispatcher

    internal val authTokenWebService = AuthTokenWebService(baseUrl, interceptorConfig?.let { AuthTokenServiceInterceptor(it) })

    @Volatile
    internal var isRefreshing: Boolean = false

    @Deprecated("use isUserSignedInAsync() instead")
    val isUserSignedIn: Boolean
        get() = userAuthCache.fetchUserSignedIn()

    suspend fun isUserSignedInAsync() = userAuthCache.fetchUserSignedInAsync()

    @Volatile
    private var isRefreshingToken = false
    // Callers waiting for the token refresh that is already in progress
    private val queuedDeferred = ArrayList<CompletableDeferred<String?>>()
    private val listModificationMutex = Mutex()

    fun fetchCachedAccessToken(): String? {
        return cache.fetchAccessToken()
    }

    /**
     * Set true when the last refresh returned no response or an empty access token; while true the
     * cached token is ignored and every call refreshes.
     */
    var isTokenExpiered = false;
    /**
     * A non-empty oldAccessToken forces a refresh even when a cached token exists; with an empty
     * one the cached token is returned if present.
     */
    suspend fun fetchAccessToken(oldAccessToken: String?): String? = withContext(Dispatchers.IO) {
        val privateDeferred = CompletableDeferred<String?>()
        var shouldHold = false;
        listModificationMutex.withLock {
            // A refresh is already running, so this caller only queues its deferred and waits for
            // that refresh's result.
            if (isRefreshingToken) {
                queuedDeferred.add(privateDeferred)
                shouldHold = true;
            } else {
                val cachedToken = cache.fetchAccessToken()
                // Use the cached token only when no old token is given and it has not expired
                if (!TextUtils.isEmpty(cachedToken) &&
                    TextUtils.isEmpty(oldAccessToken) && !isTokenExpiered) {
                    return@withContext cachedToken
                }
                isRefreshingToken = true;
            }
        }
        if (shouldHold) {
            // Waits outside the mutex, because the refreshing caller must take the same lock to
            // complete the deferred; waiting inside would deadlock.
            return@withContext privateDeferred.await()
        }

        val authToken = try {
            // Limited to 6000 ms; a timeout or any exception yields null, and every queued waiter
            // then receives null as well.
            withTimeout(6 * 1000) {
                return@withTimeout fetchAccessTokenFromApi();
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        listModificationMutex.withLock {
            // The flag is cleared in the same locked block, so a caller arriving afterwards starts
            // a new refresh instead of queuing on a list that nobody will complete.
            queuedDeferred.forEach {
                it.complete(authToken)
            }
            queuedDeferred.clear()

            isRefreshingToken = false;
        }
        return@withContext authToken;
    }

    companion object {
        private const val THREAD_COUNT = 2
    }

    internal suspend fun fetchAccessTokenFromApi(): String? {
        // With no stored refresh token the request is anonymous; otherwise the stored refresh
        // token is sent as the credential.
        val authRequest = TE2AuthRequest()
        val refreshToken = cache.fetchRefreshToken()
        if (TextUtils.isEmpty(refreshToken)) {
            authRequest.credentialType = CredentialType.ANONYMOUS
        } else {
            authRequest.credentialType = CredentialType.REFRESH_TOKEN
            authRequest.credential = refreshToken
        }
        try {
            val response = authTokenWebService.acquireToken(authRequest)
            isRefreshing = false
            response?.let {
                persistResponse(response, authRequest.credentialType)
            }
            // For example, a null response or one without an access token sets this true, and the
            // next fetchAccessToken skips the cache.
            isTokenExpiered = (response?.accessToken?.isEmpty() ?: true);
            return response?.accessToken
        } catch (throwable: Throwable) {
            isRefreshing = false
            // Only an UnauthorizedException notifies sign-out; every error is rethrown, and
            // fetchAccessToken turns it into null.
            if (throwable is UnauthorizedException) {
                loggedOutUserOnTokenFail();
            }
            throw throwable
        }
    }

    internal fun persistResponse(response: AuthResponse, credentialType: CredentialType) {
        val accessToken = response.accessToken
        // Only non-empty tokens overwrite the cache, so a response without a refresh token keeps
        // the stored one.
        if (!accessToken.isNullOrEmpty()) cache.storeAccessToken(accessToken)

        val refreshToken = response.refreshToken
        if (!refreshToken.isNullOrEmpty()) cache.storeRefreshToken(refreshToken)

        // The signed-in flag is recomputed and stored on every response.
        val shouldSaveToUserCache = isUserSignedIn(credentialType)
        userAuthCache.storeUserSignedIn(shouldSaveToUserCache)
        response.uuid?.let {
            userAuthCache.storeUserUUId(it)
        }
    }

    /**
     * CREDENTIAL, FACEBOOK and FEDERATED always count as signed in, REFRESH_TOKEN keeps the stored
     * state, and anything else, such as ANONYMOUS, stores false.
     */
    private fun isUserSignedIn(credentialType: CredentialType): Boolean {
        val isUserSignedIn = userAuthCache.fetchUserSignedIn()
        return if (credentialType === CredentialType.CREDENTIAL ||
                credentialType === CredentialType.FACEBOOK ||
                credentialType === CredentialType.FEDERATED
                || isUserSignedIn && credentialType === CredentialType.REFRESH_TOKEN
        ) {
            true
        } else false
    }

    /**
     * Fans one result out to all queued callbacks on the main thread and then clears the list;
     * onData with null notifies no one and leaves the queue as it is.
     */
    private fun createDataCallback() = object : DataCallback<String> {
        override fun onData(data: String?) {
            data?.let {
                executeInUiThread(Runnable {
                    synchronized(queuedCallbacks, {
                        for (sub in queuedCallbacks) {
                            sub.onData(data)
                        }
                        queuedCallbacks.clear()
                    })
                })
            }
        }

        override fun onError(throwable: Throwable) {
            executeInUiThread(Runnable {
                synchronized(queuedCallbacks, {
                    for (sub in queuedCallbacks) {
                        sub.onError(throwable)
                    }
                    queuedCallbacks.clear()
                })
            })
        }
    }

    fun authenticate(authRequest: AuthRequest, callback: DataCallback<String>) {
        // runBlocking holds one executor thread for the whole service call; the callback receives
        // the response UUID, which may be null.
        executeInBackgroundThread(Runnable {
            val te2AuthRequest = TE2AuthRequest()
            te2AuthRequest.federatedProvider = authRequest.federatedProvider
            te2AuthRequest.credentialType = authRequest.credentialType
            te2AuthRequest.credential = authRequest.credential
            te2AuthRequest.accountId = authRequest.accountId
            te2AuthRequest.provider = authRequest.provider

            try {
                runBlocking {
                    val response = authTokenWebService.acquireToken(te2AuthRequest)
                    response?.let { persistResponse(response, authRequest.credentialType) }
                    isRefreshing = false
                    executeInUiThread(Runnable { callback.onData(response?.uuid) })
                }
            } catch (throwable: Throwable) {
                // A cancellation is printed but not reported to the callback.
                if (throwable !is CancellationException) {
                    executeInUiThread(Runnable { callback.onError(throwable) })
                }
                throwable.printStackTrace()
            }
        })
    }

    fun hasUserAccount(): Boolean {
        return userAuthCache.fetchUserSignedIn()
    }

    fun retrieveUserUUId(): String? {
        return userAuthCache.fetchUserUUIdToken()
    }

    suspend fun retrieveUserUUIdSuspend(): String? {
        return userAuthCache.fetchUserUUIdTokenCoroutine()
    }

    internal fun executeInUiThread(r: Runnable) {
        // A new Handler is created per call; the runnable runs later on the main looper, not
        // inline.
        Handler(Looper.getMainLooper()).post(r)
    }

    private fun executeInBackgroundThread(r: Runnable) {
        executorService.submit(r)
    }

    /**
     * Stores the tokens and marks the user as signed in without calling the service.
     */
    fun accountCreated(uuid: String, accessToken: String, refreshToken: String) {
        userAuthCache.storeUserUUId(uuid)
        userAuthCache.storeUserSignedIn(true)
        cache.storeAccessToken(accessToken)
        cache.storeRefreshToken(refreshToken)
    }

    fun loggedOutUserOnTokenFail() {
        // Does nothing when no notifier was given.
        signOutNotifier?.onAuthSignOut()
    }

    fun logout() {
        // Once both caches hold no tokens, the next refresh sends an anonymous request.
        userAuthCache.clear()
        cache.clear()
    }
}
