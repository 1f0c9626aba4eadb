/*
 * Adds HTTP Basic credentials and fixed JSON, cache and language headers to every request,
 * followed by any caller-supplied headers. The credential string is Base64-encoded once, on first
 * use, and then reused.
 */
package com.renvodex.te2.core.auth

import android.util.Base64
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class AuthTokenServiceInterceptor(
    private val userName: String,
    private val password: String,
    private val headersMap: Map<String, String>? = null
) : Interceptor {

    /**
     * Rejects empty credentials at construction, so encodedCredentials is never built from a blank
     * user name or password.
     */
    init {
        if (userName.isEmpty() || password.isEmpty()) {
            throw IllegalArgumentException("Username and Password must not be null.")
        }
    }

    constructor(config: AuthTokenServiceInterceptorConfig) : this(
        config.username,
        config.password,
        config.headersMap
    )

    private val encodedCredentials: String by lazy {
        Base64.encodeToString(
            "$userName:$password".toByteArray(),
            Base64.NO_WRAP
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("Authorization", "Basic $encodedCredentials")
        builder.addHeader("Content-Type", "application/json")
        builder.addHeader("Cache-Control", "no-cache")
        builder.addHeader("Accept", "*/*")
        builder.addHeader("Accept-Language", Locale.getDefault().language)

        // Uses addHeader, so a map entry with the same name as a fixed header adds a second value
        // instead of replacing it.
        headersMap?.forEach { (key, value) ->
            builder.addHeader(key, value)
        }

        return chain.proceed(builder.build())
    }
}
