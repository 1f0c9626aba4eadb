/*
 * The fluent setters store values on the builder, and build turns them into a Retrofit.Builder.
 * Its OkHttp client carries one RequestInterceptor with the headers, the per-URL credentials and
 * the auth manager, plus any timeouts. build reads the stored values at the moment it is called.
 */
package com.renvodex.te2.core.network

import com.renvodex.te2.core.auth.AuthManager
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit

/**
 * Collects what a module's Retrofit client sends with each request (headers, Basic credentials
 * per base URL, the identity token) and builds a Retrofit.Builder on the shared OkHttp client
 * with a RequestInterceptor carrying them.
 */
class RetrofitApiBuilder private constructor() {

    private var authManager: AuthManager? = null
    private var headers: Map<String, String>? = null
    /**
     * Keyed by base URL. A second addCredential for the same URL replaces the first, and the
     * RequestData it stores has no headers.
     */
    private val urlToRequestData = HashMap<String, RequestData>()
    private var timeout: Long? = null
    private var timeoutUnit: TimeUnit = TimeUnit.SECONDS

    fun authManager(authManager: AuthManager?): RetrofitApiBuilder {
        this.authManager = authManager
        return this
    }

    fun headerData(headers: Map<String, String>?): RetrofitApiBuilder {
        this.headers = headers
        return this
    }

    fun addCredential(baseUrl: String, username: String?, password: String?): RetrofitApiBuilder {
        urlToRequestData[baseUrl] = RequestData(username, password)
        return this
    }

    fun timeout(timeout: Long, unit: TimeUnit): RetrofitApiBuilder {
        this.timeout = timeout
        this.timeoutUnit = unit
        return this
    }

    /**
     * Each call makes a new OkHttp client and a new interceptor.
     */
    fun build(baseUrl: String): Retrofit.Builder {
        val clientBuilder = SharedOkHttpClient.newOkHttpClientBuilder
            .addInterceptor(RequestInterceptor(headers, urlToRequestData, authManager))
        // Without a timeout, the client keeps the shared builder's timeouts; with one, the
        // connect, read and write timeouts all use it.
        timeout?.let {
            clientBuilder.connectTimeout(it, timeoutUnit).readTimeout(it, timeoutUnit).writeTimeout(it, timeoutUnit)
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(clientBuilder.build())
    }

    companion object {
        /**
         * Returns a fresh builder on every call, not a shared one.
         */
        @JvmStatic
        fun getInstance(): RetrofitApiBuilder = RetrofitApiBuilder()
    }
}
