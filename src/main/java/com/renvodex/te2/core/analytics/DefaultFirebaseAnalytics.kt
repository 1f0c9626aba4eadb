/*
 * Sends Firebase Analytics events for an activity: a generic action event that carries the action
 * name, and a screen view that sets the current screen and logs a view-item event with venue and
 * screen parameters. Each call looks up the Firebase instance through the activity's application,
 * so no state is kept here.
 */
package com.renvodex.te2.core.analytics

import android.app.Activity
import android.os.Bundle

import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics

object DefaultFirebaseAnalytics {

    private const val ACTION_NAME = "action_name"
    private const val ACTION_PERFORMED = "action_performed"
    private const val UI_VENUE_ID = "ui_venue_id"
    private const val USER_IN_VENUE = "in_venue"
    private const val SCREEN_NAME = "screen_name"

    fun actionPerformed(activity: Activity, actionName: String) {
        val bundle = bundleOf(ACTION_NAME to actionName)
        FirebaseAnalytics.getInstance(activity.application).logEvent(ACTION_PERFORMED, bundle)
    }

    fun screenDisplayed(
        activity: Activity,
        screenName: String,
        userInVenue: Boolean,
        uiVenueId: String,
        itemId: String = "",
        extraParams: Bundle? = null
    ) {
        val bundle = bundleOf(
            USER_IN_VENUE to if (userInVenue) 1 else 0,
            UI_VENUE_ID to uiVenueId,
            FirebaseAnalytics.Param.ITEM_ID to itemId,
            SCREEN_NAME to screenName
        )

        // Extra params are merged last, so any key they share with the fixed parameters, such as
        // screen_name, overwrites it.
        extraParams?.let {
            bundle.putAll(it)
        }

        with(FirebaseAnalytics.getInstance(activity.application)) {
            setCurrentScreen(activity, screenName, null)
            logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
        }
    }
}
