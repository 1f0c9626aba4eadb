/*
 * Reports a screen display to Firebase analytics, using the item's name as the screen name along
 * with the venue presence flag and venue id.
 */
package com.renvodex.android.te2.messages.analytics

import android.app.Activity
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics

object MessagesAnalytics {

    /**
     * Sealed, so only the nested objects can be items; MessagesDetails reports as
     * "MessageDetails".
     */
    sealed class MessagesAnalyticsItem(val name: String) {
        object MessagesDetails : MessagesAnalyticsItem("MessageDetails")
    }

    fun sendMessagesAnalyticsItem(activity: Activity, item: MessagesAnalyticsItem, isUserInVenue: Boolean, uiVenueId: String) {
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, isUserInVenue, uiVenueId)
    }
}
