/*
 * Reads its reporting values from the matched step.
 */
package com.renvodex.te2.core.analytics.processor

import com.renvodex.te2.core.AnalyticsEvent

/**
 * An analytics event that matched an [AnalyticsStep], as handed to the analytics listeners.
 */
class ProcessedAnalyticsEvent(val event: AnalyticsEvent, private val step: AnalyticsStep) {

    val appAnalyticsEventType: String?
        get() = step.appAnalyticsEventType

    /**
     * Never null: an empty string when neither tag nor key is set.
     */
    fun getTag(): String = step.tag ?: event.key ?: ""
}
