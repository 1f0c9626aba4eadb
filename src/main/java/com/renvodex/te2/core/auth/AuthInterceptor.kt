/*
 * Attaches an access token and a language header to each outgoing OkHttp request. When the request
 * carries no token, or AuthManager flags the token as expired, it first fetches a new token
 * through AuthManager. The fetch runs inside runBlocking, so the calling network thread waits for
 * it. A 401 reply sets the shared isTokenExpiered flag on AuthManager, so the next request through
 * this interceptor fetches a token before it is sent.
 */
package com.renvodex.te2.core.auth

import android.util.Log
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.net.ProtocolException
import java.security.cert.CertPathValidatorException
import java.util.Locale
import java.util.concurrent.ExecutionException
import javax.net.ssl.SSLHandshakeException

class AuthInterceptor(private val authManager: AuthManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val mainRequest = chain.request()
        val oldAccessToken = mainRequest.header("X-token")
        lateinit var request: Request

        // Either a missing header or the expired flag forces a fetch, and the old header value is
        // still passed to fetchAccessToken.
        if (oldAccessToken.isNullOrEmpty() || authManager.isTokenExpiered == true) {
            //if null, empty, or expired attempt to fetch token and update request
            runBlocking {
                try {
                    val newAccessToken = authManager.fetchAccessToken(oldAccessToken)
                    request = addTokenToRequest(chain, newAccessToken)
                } catch (ex: Exception) {
                    // A ProtocolException logs the user out, while certificate, handshake and
                    // execution errors are only logged; in both cases the unmodified request is
                    // still sent. Any other exception propagates out of intercept.
                    when (ex) {
                        is ProtocolException -> {
                            //if there is a client issue refreshing the token, logout user
                            authManager.loggedOutUserOnTokenFail()
                            request = mainRequest
                        }

                        is CertPathValidatorException,
                        is ExecutionException,
                        is SSLHandshakeException -> {
                            //if there is a network or TLS certificate exception, do not log user out
                            Log.e("AuthInterceptor", "failed to add token to call ${mainRequest.url}", ex)
                            request = mainRequest
                        }

                        else -> {
                            throw ex
                        }
                    }
                }
            }
        } else {
            request = addTokenToRequest(chain, oldAccessToken)
        }

        //add Language Header
        val requestWithLanguage = request.newBuilder()
            .addHeader(
                "Accept-Language",
                Locale.getDefault().language
            )
            .build()

        val response = chain.proceed(requestWithLanguage)
        if (response.code == 401) {
            //flag token as expired
            authManager.isTokenExpiered = true
        }
        //fallback response if the call returned null
        return response ?: Response.Builder()
            .request(mainRequest)
            .code(401)
            .body(ResponseBody.create(null, ""))
            .protocol(Protocol.HTTP_2)
            .message("Call made with null, empty, or expired token and couldn't be refreshed!")
            .build()
    }

    /**
     * Builds from chain.request() rather than the caller's working copy, and header() replaces any
     * existing X-token value instead of appending one.
     */
    private fun addTokenToRequest(chain: Interceptor.Chain, accessToken: String?): Request {
        return chain.request().newBuilder()
            .header("X-token", "Bearer $accessToken")
            .build()
    }
}
