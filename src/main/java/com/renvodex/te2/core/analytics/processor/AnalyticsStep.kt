/*
 * Matching depends only on the event, so a step holds no state between calls.
 */
package com.renvodex.te2.core.analytics.processor

import com.renvodex.te2.core.AnalyticsEvent

/**
 * One pattern of res/raw/analytics_patterns: an event of [eventType] (any type when null) whose key
 * matches [keyPattern] is reported under [tag] ("category/action[/label]" or a screen name; the
 * event's own key when null) as [appAnalyticsEventType] ("EVENT" or a screen view; by the event's
 * type when null).
 */
class AnalyticsStep(
    val eventType: AnalyticsEvent.AnalyticsEventType?,
    val keyPattern: Regex,
    val tag: String?,
    val appAnalyticsEventType: String?
) {
    /**
     * The regex must match the whole key, and a null key is tested as an empty string. Example:
     * the pattern home.* matches home_tab but not my_home.
     */
    fun matches(event: AnalyticsEvent): Boolean =
        (eventType == null || eventType == event.eventType) && keyPattern.matches(event.key ?: "")
}
