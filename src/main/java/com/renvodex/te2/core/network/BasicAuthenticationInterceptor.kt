package com.renvodex.te2.core.network

import android.util.Base64
import com.renvodex.te2.core.util.Preconditions
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * An [Interceptor] that handles Basic authentication with the BaseUrl.
 *
 * @constructor Creates an instance with the specified credentials.
 * @param username The username for authentication.
 * @param password The password for authentication.
 * Fails if the `username` or `password` is `null` or empty.
 */
class BasicAuthenticationInterceptor(
    val userId: String?,
    username: String,
    password: String,
    private val appId: String?,
    private val contentVersion: String? = null
) : Interceptor {

    /**
     * Encoded on first request. NO_WRAP keeps the result on one line, which a header value needs.
     * Example: "a:b" encodes to "YTpi".
     */
    private val encodedCredentials: String by lazy {
        Base64.encodeToString("$username:$password".toByteArray(), Base64.NO_WRAP)
    }

    /**
     * The credentials are checked here, so a blank username or password fails at construction.
     */
    init {
        Preconditions.throwIfNullOrEmpty(username, "username")
        Preconditions.throwIfNullOrEmpty(password, "password")
    }

    /**
     * addHeader appends, so a header of the same name already on the request is kept and a second
     * copy is added.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newRequestBuilder = originalRequest.newBuilder()
        // Sends only the language code, such as "en", with no region.
        newRequestBuilder.addHeader("Accept-Language", Locale.getDefault().language)
        newRequestBuilder.addHeader("Authorization", "Basic $encodedCredentials")
        newRequestBuilder.addHeader("Content-Type", "application/json")
        // Optional headers are only sent when they have a value
        if (!userId.isNullOrEmpty()) newRequestBuilder.addHeader("app-user-id", userId)
        if (!appId.isNullOrEmpty()) newRequestBuilder.addHeader("appId",  appId)
        if (!contentVersion.isNullOrEmpty())
            newRequestBuilder.addHeader("X-Content-Version", contentVersion)
        return chain.proceed(newRequestBuilder.build())
    }
}
