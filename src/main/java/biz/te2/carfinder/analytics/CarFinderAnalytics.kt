/*
 * Sends one screen-view event per call. The venue flag and venue id are read from
 * AppCarFinderManager at the moment of the call, not passed in by the caller.
 */
package biz.te2.carfinder.analytics

import android.app.Activity
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics
import io.te2.refapp.user.AppCarFinderManager

/**
 * Car finder screens report through DefaultFirebaseAnalytics, using the item's name as the screen
 * name.
 */
object CarFinderAnalytics {

    enum class CarFinderAnalyticsItem {
        CarFinder,
        CarFinderSaved,
        CarFinderReturned
    }

    fun sendCarFinderAnalyticsItem(activity: Activity, item: CarFinderAnalyticsItem) {
        // The constant's name is recorded as the screen name, so renaming a constant changes what
        // analytics receives.
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, AppCarFinderManager.isInVenue, AppCarFinderManager.currentVenueId)
    }
}
