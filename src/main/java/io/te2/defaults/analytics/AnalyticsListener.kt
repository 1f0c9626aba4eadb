/*
 * Gives every reporting hook its own method, one per screen view or user action. onAnalyticsEvent
 * takes events already produced by the analytics processor. DefaultsTrackerEventListener forwards
 * venue entry, venue exit, Bluetooth and network changes through DefaultGoogleAnalytics, after it
 * has updated the modules.
 */
package io.te2.defaults.analytics

import android.app.Activity
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import com.renvodex.te2.core.analytics.processor.ProcessedAnalyticsEvent
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Link
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Product
import com.renvodex.te2.core.model.Tag

/**
 * Receives the app's screen views and user actions for reporting (DefaultGoogleAnalytics is the
 * one the app registers).
 */
interface AnalyticsListener {

    fun poiListPageViewed()

    fun infoDetailsPageViewed(link: Link?)

    fun mapPageViewed()

    fun poiDetailsPageViewed(poi: Poi)

    fun onCategorySelected(category: Category)

    fun onSubfilterSelected(category: Category)

    fun onPoiPeekViewed(poi: Poi)

    fun onPoiSearchTermEntered(searchTerm: String)

    fun userOptionSelected(title: String, showTitle: Boolean, toolbarTitle: String?)

    fun onMessageListPageViewed()

    fun onMessageDetailsPageViewed(message: Message?, flag: Boolean)

    fun onProductSelected(product: Product?)

    fun onAnalyticsEvent(event: ProcessedAnalyticsEvent)

    fun bluetoothAccessChanged(onOff: Boolean)

    fun venueEntered(venue: String)

    fun venueExited(venue: String)

    fun commercePageViewed()

    fun diningPageViewed()

    fun diningDetailsViewed(poi: Poi)

    fun diningFilterApplied(category: Category)

    /**
     * Takes the calling Activity, so an implementation has a live screen to work with.
     */
    fun locationCheck(activity: Activity, labelAnalytics: String)

    /**
     * Returns a Boolean, matching the signature of menu item selection handlers, so it can be
     * returned from one directly.
     */
    fun onNavigationItemSelected(item: MenuItem): Boolean

    fun multiVenueBrandHomeScreenDisplayed()

    fun venueSelectedFromMultiVenueHome(venueName: String)

    fun websiteSelectedFromMultiVenueHome()

    fun aboutVidantaSelectedFromMultiVenueHome()

    fun infoOptionTappedFromAboutVidantaBrand(option: String)

    fun onPoiWalkingPath(poi: Poi?)

    fun onMapsSearchOpen()

    fun mapPageLeft()

    fun onCategoryUnselected()

    fun onEventsBackPressed()

    fun hiddenSettingsPageViewed()

    fun networkAccessChanged(enabled: Boolean)

    fun continueToFoodAndBevChromeCustomTab(url: String, isFoodAndBevUserSignInRequired: Boolean)

    /**
     * Receives a container id and a fragment manager as well as the tapped tag, so an
     * implementation can place a fragment besides reporting.
     */
    fun callToActionClicked(poi: Poi, tag: Tag, containerViewId: Int, supportFragmentManager: FragmentManager)

    fun handleCTAFastTrackSelected(rideId: String)

    /**
     * The throwable is nullable, so implementations must handle null.
     */
    fun onModuleStopped(throwable: Throwable?)
}
