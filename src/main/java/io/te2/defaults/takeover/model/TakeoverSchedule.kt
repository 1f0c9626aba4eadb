/*
 * One time period, bounded by start and end, tied to a theme id.
 */
package io.te2.defaults.takeover.model

import java.util.Date

data class TakeoverSchedule(
    val themeId: String,
    val start: Date,
    val end: Date
)
