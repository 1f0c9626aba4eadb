/*
 * Reports a screen as a page view named after the enum constant, with no payload, through a new
 * AnalyticsManager on the module's shared subject.
 */
package com.renvodex.android.te2.user.analytics

import android.app.Activity
import com.renvodex.android.te2.user.UserModule

/**
 * The user module's screen analytics: each item is reported as a page view on the module's analytics stream.
 */
object UserAnalytics {

    /**
     * The constant names are sent as event keys, so renaming one changes the reported key.
     */
    enum class UserAnalyticsItem {
        MeAnonymous,
        BrandMeAnonymous,
        MeSignedIn,
        BrandMeSignedIn,
        MeEdit,
        ForgotPassword
    }

    fun sendUserAnalyticsItem(activity: Activity, item: UserAnalyticsItem) {
        AnalyticsManager(UserModule.getInstance().analyticsEventSubject).registerPageViewEvent(item.name, null)
    }
}
