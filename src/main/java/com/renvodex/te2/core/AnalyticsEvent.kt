/*
 * A plain holder: AnalyticsStep matches on the type and key only, so the payload travels along
 * unmatched.
 */
package com.renvodex.te2.core

/**
 * An analytics event a module reports: its type, the key of the screen or control, and an optional payload.
 */
class AnalyticsEvent(val eventType: AnalyticsEventType, val key: String?, val payload: Any? = null) {

    enum class AnalyticsEventType {
        PAGE_VIEW,
        CLICK,
        CALLBACK_SUCCESS
    }
}
