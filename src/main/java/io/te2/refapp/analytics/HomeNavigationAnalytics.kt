package io.te2.refapp.analytics

import android.app.Activity
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics

object HomeNavigationAnalytics {

    /**
     * Send the item to Analytics as a home screen item.
     *
     * @param activity: Activity to use for analytics.
     * @param item: Home Analytics Item to send.
     * @param uiVenueId: ID of the venue we are sending through.
     * @param isUserInVenue: If the user is in the venue.
     * @param itemId: ID of the item we are viewing.
     */
    fun sendHomeAnalyticsItem(
        activity: Activity,
        item: HomeNavigationAnalyticsItem,
        uiVenueId: String,
        isUserInVenue: Boolean,
        itemId: String = ""
    ) {
        // itemId defaults to "" when no single item is being viewed.
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, isUserInVenue, uiVenueId, itemId)
    }

    /**
     * name is the screen name given to screenDisplayed and may differ from the object name: Info
     * sends "InfoList" and HomeDining sends "Dining".
     */
    sealed class HomeNavigationAnalyticsItem(val name: String) {
        object Home : HomeNavigationAnalyticsItem("Home")
        object BrandHome : HomeNavigationAnalyticsItem("BrandHome")
        object Store : HomeNavigationAnalyticsItem("Store")
        object HomeDining : HomeNavigationAnalyticsItem("Dining")
        object HomeRWT : HomeNavigationAnalyticsItem("HomeRWT")
        /**
         * HomeStore and Store both send "Store", so analytics reports cannot tell these two
         * screens apart.
         */
        object HomeStore : HomeNavigationAnalyticsItem("Store")
        object Map : HomeNavigationAnalyticsItem("Map")
        object Info : HomeNavigationAnalyticsItem("InfoList")
        object User : HomeNavigationAnalyticsItem("User")
        object MessagesList : HomeNavigationAnalyticsItem("MessageList")
        object EventList : HomeNavigationAnalyticsItem("EventList")
        object EventListTrending : HomeNavigationAnalyticsItem("EventListTrending")
        object EventCal : HomeNavigationAnalyticsItem("EventCal")
    }
}
