package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * A button of a message: what it does (action), its text and where it leads.
 */
@JsonClass(generateAdapter = true)
data class MessageAction(
        val action: String? = null,
        val label: String? = null,
        val target: String? = null,
        val linkId: Int = 0,
        val appNav: String? = null
) : Serializable
