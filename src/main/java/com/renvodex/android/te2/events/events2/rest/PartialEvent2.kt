package com.renvodex.android.te2.events.events2.rest

import com.squareup.moshi.JsonClass

/**
 * An event id with the schedule instances it is featured or trending for.
 */
@JsonClass(generateAdapter = true)
data class PartialEvent2(
        val eventId: String,
        val scheduleInstances: List<PartialSchedule2>
)
