package com.renvodex.android.te2.user.api.json.model.response

import com.squareup.moshi.JsonClass

/**
 * The identity service's answer to creating or validating an account.
 */
@JsonClass(generateAdapter = true)
data class AccountResponse(
        val uuid: String? = null,
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val accountId: String? = null
)
