/*
 * Builds the Basic credential text from a username and password, and hands back the stored
 * headers.
 */
package com.renvodex.te2.core.network

import android.util.Base64

/**
 * What RequestInterceptor adds to the requests of one base URL: Basic credentials and headers.
 */
class RequestData(
        private val username: String? = null,
        private val password: String? = null,
        private val headers: Map<String, String>? = null
) {
    fun encodedCredentials(): String? {
        // No credential unless both parts are non-empty.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) return null
        // NO_WRAP keeps the Base64 text on one line; for example, "a:b" becomes "YTpi".
        return Base64.encodeToString("$username:$password".toByteArray(), Base64.NO_WRAP)
    }

    fun headersMap(): Map<String, String>? = headers
}
