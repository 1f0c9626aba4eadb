package com.renvodex.android.te2.user.api.json.model.response

import com.squareup.moshi.JsonClass

/**
 * The signed-in user's profile and credential type.
 */
@JsonClass(generateAdapter = true)
data class MeResponse(
        val profile: Profile? = null,
        val credentialType: String? = null
)
