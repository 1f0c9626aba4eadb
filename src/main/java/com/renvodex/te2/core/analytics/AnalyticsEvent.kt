/*
 * A new constant also needs its own branch in AnalyticsHelper.
 */
package com.renvodex.te2.core.analytics

/**
 * The kinds of analytics event a screen registers through AnalyticsHelper.
 */
enum class AnalyticsEvent {
    PAGE_VIEW
}
