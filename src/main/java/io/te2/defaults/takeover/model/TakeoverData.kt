/*
 * Response body holding themes and schedules; either list may be null.
 */
package io.te2.defaults.takeover.model

import com.google.gson.annotations.SerializedName

data class TakeoverData(
    val themes: List<TakeoverTheme>?,
    @SerializedName("scheduleInstances") val schedules: List<TakeoverSchedule>?
)
