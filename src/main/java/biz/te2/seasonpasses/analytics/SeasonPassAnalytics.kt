/*
 * Sends one screen-view event per call; here the caller supplies the venue flag and venue id.
 */
package biz.te2.seasonpasses.analytics

import android.app.Activity
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics

/**
 * Season pass screens report through DefaultFirebaseAnalytics, using the item's name as the screen
 * name.
 */
object SeasonPassAnalytics {

    /**
     * Renaming a constant changes the screen name that analytics records.
     */
    enum class SeasonPassAnalyticsItem {
        SeasonPassAddSuccess,
        SeasonPassDetails,
        SeasonPassDetailsInfo
    }

    fun sendSeasonPassAnalyticsItem(activity: Activity, item: SeasonPassAnalyticsItem, isUserInVenue: Boolean, uiVenueId: String) {
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, isUserInVenue, uiVenueId)
    }
}
