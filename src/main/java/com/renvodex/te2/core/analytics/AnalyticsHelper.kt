/*
 * Builds the Firebase bundle itself and logs through the application's FirebaseAnalytics instance,
 * so nothing is kept between calls.
 */
package com.renvodex.te2.core.analytics

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Registers a screen's analytics events with Firebase Analytics.
 */
object AnalyticsHelper {

    /**
     * A page view logs Firebase's screen view with name as the screen name and params added.
     */
    fun registerAnalyticsEvent(activity: Activity?, event: AnalyticsEvent, name: String, params: Bundle?) {
        // A null activity logs nothing.
        activity ?: return
        when (event) {
            AnalyticsEvent.PAGE_VIEW -> {
                val bundle = Bundle().apply {
                    putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
                    // Added after the screen name, so a screen-name entry in params replaces name.
                    params?.let { putAll(it) }
                }
                FirebaseAnalytics.getInstance(activity.application).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
            }
        }
    }
}
