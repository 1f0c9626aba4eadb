/*
 * Declares the callbacks through which the map and POI screens pass page views, category and
 * search choices, back presses, location checks and call-to-action taps to their host.
 */
package io.te2.poi

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag

/**
 * What the map and POI screens report to their host.
 */
interface MapsModuleListener {
    fun locationCheck(activity: Activity, labelAnalytics: String)
    fun onEventsBackPressed()
    fun poiDetailsPageViewed(poi: Poi)
    /**
     * Passes the fragment manager and container view id along with the POI and tag, so the host
     * can place a fragment for the chosen action.
     */
    fun callToActionClicked(poi: Poi, tag: Tag, containerViewId: Int, supportFragmentManager: FragmentManager)
    fun poiListPageViewed()
    fun mapPageLeft()
    fun mapPageViewed()
    fun onMapsSearchOpen()
    fun onCategorySelected(category: Category)
    fun onCategoryUnselected()
    fun onSubfilterSelected(category: Category)
    fun onPoiPeekViewed(poi: Poi)
    fun onPoiSearchTermEntered(s: String)
    fun handleCTAFastTrackSelected(rideId: String)
}
