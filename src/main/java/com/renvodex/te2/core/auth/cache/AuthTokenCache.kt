/*
 * Every write goes through apply, so it returns before reaching disk, yet later reads from the
 * same preferences see the new value at once.
 */
package com.renvodex.te2.core.auth.cache

import android.content.Context

/**
 * Keeps the identity service's access and refresh tokens in a private preferences file.
 */
class AuthTokenCache(context: Context) {
    companion object {
        private const val FILE_NAME = "AuthTokenCache"
        private const val ACCESS_TOKEN = "auth-access-token"
        private const val REFRESH_TOKEN = "auth-refresh-token"
    }

    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Null until a token is stored, and again after clear.
     */
    fun fetchAccessToken(): String? = preferences.getString(ACCESS_TOKEN, null)

    fun storeAccessToken(accessToken: String) {
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply()
    }

    fun fetchRefreshToken(): String? = preferences.getString(REFRESH_TOKEN, null)

    fun storeRefreshToken(refreshToken: String) {
        preferences.edit().putString(REFRESH_TOKEN, refreshToken).apply()
    }

    /**
     * Removes both tokens in one edit and leaves any other keys in the file.
     */
    fun clear() {
        preferences.edit().remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).apply()
    }
}
