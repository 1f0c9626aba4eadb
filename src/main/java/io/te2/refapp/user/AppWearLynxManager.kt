/*
 * Gathers the app-side entry points for the wear lynx feature in a single object with a public,
 * nullable repository bridge. Every method body here is empty or returns a fixed value. Queries
 * answer false or null, so callers see no active group, no tracking, no fragment, no venue id and
 * no season stats.
 */
package io.te2.refapp.user

import android.app.Activity
import android.app.Application

import androidx.fragment.app.Fragment

import com.renvodex.te2.core.wearlynx.WearLynxSeasonStats

import io.te2.refapp.TripHelpMoreVenues

object AppWearLynxManager {
    val doesTheUserHasNoCurrentGroup = false
    var dataRetriever: WearLynxModuleAppRepositoryBridge? = null

    /**
     * JvmStatic lets Java callers call init and getWearLynxFragment as static methods instead of
     * going through INSTANCE.
     */
    @JvmStatic
    fun init(application: Application) {
    }

    /**
     * Callback contract for showing trails and lifts, meant for the object stored in
     * dataRetriever.
     */
    interface WearLynxModuleAppRepositoryBridge {
        fun displayTrails()
        fun displayLifts()
    }

    fun setCurrentGroupGuidToInvitedUser(slAlterraWlSkiLynxFragment: Fragment, groupGuid: String) {
    }

    fun getVenueIdFromResortGuid(resortGuid: String): String? {
        return null
    }

    fun isTheGroupActive(): Boolean {
        return false
    }

    fun setCurrentResort(multiVenueGuid: String) {

    }

    fun isCurrentGroupAndNewGroupSame(groupGuid: String): Boolean {
        return false
    }

    fun setNavigationDelegate(mountainFragment: Fragment?) {
    }

    @JvmStatic
    fun getWearLynxFragment(startTracking: Boolean): Fragment? {
        return null
    }

    fun isWearLynxFragment(fragment: Fragment?): Boolean {
        return false
    }

    fun isTrackingOn(): Boolean {
        return false
    }

    fun stopTracking() {
    }

    fun registerUser(first: String?, last: String?, email: String?, userId: String?) {
    }

    fun setTrackingNotificationActionClass(activityClassJava: Class<*>) {
    }

    fun getWLSeasonStatsData(): WearLynxSeasonStats? {
        return null
    }

    fun navigateToWLMyStatsActivity(activity: Activity) {
    }

    fun showLiftTrailButtons(show: Boolean) {
    }

    /**
     * Returns false at once, without suspending, whatever timeout is passed.
     */
    suspend fun awaitUserRegistered(timeout: Long): Boolean {
        return false
    }

    fun clearUserInfoOnLogOut() {

    }

    fun updateTripHelpVenuesFromEntitlementsPasses(tripHelpMoreVenues: List<TripHelpMoreVenues>) {
    }
}
