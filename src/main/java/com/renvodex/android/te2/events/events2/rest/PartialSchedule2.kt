/*
 * Holds one schedule instance's start and end Dates and its full-day flag, each mapped to a JSON
 * key of the same name.
 */
package com.renvodex.android.te2.events.events2.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class PartialSchedule2(
        @Json(name = "start")
        val start: Date,
        @Json(name = "end")
        val end: Date,
        @Json(name = "isFullDay")
        val isFullDay: Boolean
)
