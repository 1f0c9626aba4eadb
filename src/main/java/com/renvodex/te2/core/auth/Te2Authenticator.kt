/*
 * Answers an OkHttp authentication challenge by fetching a new token from AuthManager and retrying
 * the failed request with that token as a Bearer X-token header.
 */
package com.renvodex.te2.core.auth

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.IOException

class Te2Authenticator(private val authManager: AuthManager) : Authenticator {
    @Throws(IOException::class)
    override fun authenticate(route: Route?, response: Response): Request? {
        val oldAccessToken = response.request.header("X-token")
        return runBlocking {
            try {
                val newAccessToken = authManager.fetchAccessToken(oldAccessToken)
                return@runBlocking response.request.newBuilder()
                    .header("X-token", "Bearer $newAccessToken")
                    .build()
            } catch (ex: Exception) {
                //retry failed, logout user
                authManager.loggedOutUserOnTokenFail()

                // Every failure has already logged the user out at this point. IO errors are
                // rethrown unchanged and other errors are wrapped in IOException, so OkHttp fails
                // the call.
                if (ex is IOException) {
                    throw ex
                }
                throw IOException(ex)
            }
        }
    }
}
