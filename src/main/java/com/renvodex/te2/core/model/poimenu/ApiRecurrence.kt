package com.renvodex.te2.core.model.poimenu

import com.squareup.moshi.JsonClass

/**
 * How a menu time window repeats, e.g. freq "WEEKLY" on byDay ["MO", "TU"].
 */
@JsonClass(generateAdapter = true)
data class ApiRecurrence(
        val freq: String? = null,
        val byDay: List<String>? = null
)
