package com.renvodex.te2.core.model.poimenu

import com.squareup.moshi.JsonClass

/**
 * A time window of a menu schedule.
 */
@JsonClass(generateAdapter = true)
data class ApiRecurrenceRules(
        val operation: String? = null,
        val startTime: String? = null,
        val endTime: String? = null,
        val recur: ApiRecurrence? = null
)
