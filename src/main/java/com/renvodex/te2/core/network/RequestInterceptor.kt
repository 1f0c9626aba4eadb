/*
 * Rewrites every outgoing request before passing it on. It first adds the fixed JSON headers, then
 * the constructor's shared headers, then the credentials and headers from the urlToRequestData
 * entry whose key prefixes the URL. Finally, when an AuthManager is given, it adds a bearer token
 * taken from the manager's cache or fetched synchronously.
 */
package com.renvodex.te2.core.network

import android.text.TextUtils
import android.util.Log
import com.renvodex.te2.core.auth.AuthManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds JSON headers, per-URL credentials and headers, and a bearer token to each request.
 */
class RequestInterceptor(
    headers: Map<String, String>?,
    private val urlToRequestData: Map<String, RequestData>,
    private val authManager: AuthManager?
    ) : Interceptor {
    private val headers: Map<String, String> = headers ?: HashMap()

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val builder = request.newBuilder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "*/*")

        addHeadersToRequest(builder, headers)

        var data: RequestData? = null
        val reqUrl = request.url.toString()
        // When several keys prefix the URL, the one iterated last wins, not the longest, so the
        // result follows the map's iteration order. No match leaves data null and skips the block
        // below.
        for ((key, value) in urlToRequestData) {
            if (reqUrl.startsWith(key)) {
                data = value
            }
        }

        if (data != null) {
            if (data.encodedCredentials() != null) {
                builder.addHeader("Authorization", "Basic " + data.encodedCredentials())
            }
            addHeadersToRequest(builder, data.headersMap())
        }

        if (authManager == null) {
            // We don't do any auth
            return chain.proceed(builder.build())
        }

        // We grab a token and sign our requests with it
        var t: String? = authManager.fetchCachedAccessToken()
        if (t == null) {
            // Blocks the calling OkHttp thread until the fetch finishes. A thrown exception is
            // logged and yields an empty string, and a null or empty token sends the request
            // without X-token.
            t = runBlocking<String?> {
                try {
                    return@runBlocking authManager.fetchAccessToken(null)
                } catch (e: Exception) {
                    Log.d(TAG, e.message, e)
                }
                ""
            }
        }
        if (!TextUtils.isEmpty(t)) {
            builder.addHeader("X-token", "Bearer $t")
        }


        return chain.proceed(builder.build())
    }

    companion object {
        private const val TAG = "RequestInterceptor"

        private fun addHeadersToRequest(requestBuilder: Request.Builder, headersMap: Map<String, String>?) {
            headersMap ?: return
            for ((key, value) in headersMap) {
                requestBuilder.addHeader(key, value)
            }
        }
    }

}
