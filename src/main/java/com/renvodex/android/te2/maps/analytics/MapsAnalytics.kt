package com.renvodex.android.te2.maps.analytics

import android.app.Activity
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics

object MapsAnalytics {

    /**
     * Each item's name is the screen name sent with the screen-view event.
     */
    sealed class MapsAnalyticsItem(val name: String) {
        object POIPeekScreen : MapsAnalyticsItem("POIPeek")
        object POIDetailsScreen : MapsAnalyticsItem("POIDetails")
    }

    /**
     * Analytics method for tracking Screen Views
     *
     * @param activity Activity context
     * @param item type of screen to be displayed
     * @param itemId item id or other context value
     */
    @JvmStatic
    fun sendMapsAnalyticsItem(activity: Activity, item: MapsAnalyticsItem, itemId: String? = "") {
        // Without a MapsModule instance, the event reports the user as not in a venue with an
        // empty venue id. A null itemId is sent as empty.
        DefaultFirebaseAnalytics.screenDisplayed(activity,
                                                    item.name,
                                                    MapsModule.getInstance()?.isUserInVenue() ?: false,
                                                    MapsModule.getInstance()?.venueId ?: "",
                                                    itemId ?: "")
    }
}
