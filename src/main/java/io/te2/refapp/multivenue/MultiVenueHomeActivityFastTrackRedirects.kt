/*
 * Builds the click handlers for three park links. Each handler is a lambda that ignores its Unit
 * argument and asks the application to open one venue's home page.
 */
package io.te2.refapp.multivenue

import androidx.appcompat.app.AppCompatActivity
import io.te2.defaults.BaseApplication
import io.te2.refapp.R

/**
 * The fast track plugin's park links on the brand home: each opens that park's venue home, whose
 * venue id the app's settings give.
 */
internal fun movieWorldRedirect(activity: AppCompatActivity, home: MultiVenueHomeActivity): (Unit) -> Unit =
    venueRedirect(activity, home, R.string.MOVIE_WORLD_VENUE_ID)

internal fun seaWorldRedirect(activity: AppCompatActivity, home: MultiVenueHomeActivity): (Unit) -> Unit =
    venueRedirect(activity, home, R.string.SEA_WORLD_VENUE_ID)

internal fun wetNWildRedirect(activity: AppCompatActivity, home: MultiVenueHomeActivity): (Unit) -> Unit =
    venueRedirect(activity, home, R.string.WET_N_WILD_VENUE_ID)

/**
 * Both resources are read each time the lambda runs, not when it is built; the cast throws
 * ClassCastException if the application is not a BaseApplication.
 */
private fun venueRedirect(activity: AppCompatActivity, home: MultiVenueHomeActivity, venueIdRes: Int): (Unit) -> Unit = {
    (home.application as BaseApplication).startVenueHomePage(activity, activity.getString(venueIdRes),
        activity.resources.getBoolean(R.bool.isRideWaitTimesEnabled))
}
