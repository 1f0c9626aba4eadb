package com.renvodex.te2.core.auth.model

/**
 * The identity service's answer to a token request.
 */
data class AuthResponse(
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val uuid: String? = null
)
