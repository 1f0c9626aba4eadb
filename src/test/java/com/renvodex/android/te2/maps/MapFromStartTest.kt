/*
 * Drives the whole app against a shared server to test the Map tab, POI details, walking
 * directions and wait times; the process ends after each test. The companion helpers build on each
 * other. openMap selects the Map tab and waits for "Log Flume". inThePark simulates a GPS fix and
 * waits until the repository says the user is in the venue. poiDetails runs both, then taps a POI
 * and waits for its walk button. texts and tap search the activity's views and the views of every
 * added DialogFragment, nested ones included.
 */
package com.renvodex.android.te2.maps

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.maps.activity.WalkingDirectionsActivity
import com.renvodex.android.te2.maps.fragment.MarketingInfoFragment
import com.renvodex.android.te2.user.activity.SignInActivity
import io.te2.refapp.AppStart
import io.te2.refapp.ProcessEndsAfterEachTest
import io.te2.refapp.R
import io.te2.refapp.RefApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** The venue map, a POI's details, the walk there and the wait times, from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class MapFromStartTest : ProcessEndsAfterEachTest() {

    /** The Map tab lists the venue's POIs, from the server's categories and statuses, in the sheet; the Dining tab's POI shows its visible tag. */
    @Test
    fun theMapTabListsTheVenuesPoisWithTheirStatus() {
        val activity = openMap(AppStart.startApp())

        val texts = texts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("All Rides", "FAMILY RIDES", "Carousel", "Log Flume")))
        // Tab index 1 is the Dining category, and its view must already be shown before it is
        // clicked.
        val dining = activity.findViewById<TabLayout>(R.id.categoryTabLayout).getTabAt(1)!!.view
        assertTrue(dining.isShown)
        dining.performClick()
        // texts is recomputed on every poll, so this waits until the Dining list has rendered.
        idleMainUntil { "Burger Barn" in texts(activity) }
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Burger Barn", "Cuisine")) && texts(activity).any { it.startsWith("American") })
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /app/venues/TE2_PARK/display-categories") })
        // The status request can arrive after the list is drawn, so it is waited for before the
        // assertion.
        idleMainUntil { server.log.any { it.startsWith("GET /app/venues/TE2_PARK/pois/status") } }
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /app/venues/TE2_PARK/pois/status") })
    }

    /** A tapped POI shows its details and its call to action. */
    @Test
    fun aTappedPoiShowsItsDetailsAndCallToAction() {
        val activity = poiDetails(AppStart.startApp(), "Log Flume")

        val texts = texts(activity)
        // a guest who is not signed in gets the virtual queue's sign-in call to action
        assertTrue(texts.toString(), texts.containsAll(listOf("Log Flume", "A splash down the river.", "Sign in to reserve")))
        // the virtual queue tag's wait, in the minutes the queueing server gives
        idleMainUntil { "0 min" in texts(activity) }
        assertTrue(texts(activity).toString(), "0 min" in texts(activity))
    }

    /** The walk button opens the walking directions to the POI, with its popup and no shuttle notice. */
    @Test
    fun theWalkButtonOpensTheWalkingDirectionsToThePoi() {
        val activity = poiDetails(AppStart.startApp(), "Log Flume")
        activity.findViewById<View>(R.id.poi_details_walk_fab).performClick()
        // Robolectric records the intent without starting the activity; nextStartedActivity takes
        // it off the queue.
        val intent = shadowOf(activity).nextStartedActivity

        assertEquals(WalkingDirectionsActivity::class.java.name, intent.component!!.className)
        // The directions activity is started from the recorded intent so its popup can be
        // inspected.
        val directions = AppStart.launch(intent)
        idleMainUntil { shadowOf(directions.application).latestPopupWindow != null }
        // The first visible text in the popup's content is the destination's name.
        assertEquals(listOf("Log Flume"), AppStart.visibleTexts(shadowOf(directions.application).latestPopupWindow.contentView).take(1))
        // Leaving off the first letter matches both "Shuttle" and "shuttle".
        assertTrue(texts(directions).none { it.contains("huttle") })
    }

    /** In the park, the home's Wait Times tile lists the rides with the wait times the server gives. */
    @Test
    fun theWaitTimesTileListsTheRidesWithTheirWaitTimes() {
        val activity = inThePark(openMap(AppStart.startApp()))
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_home
        // The home screen is drained so it renders before its tile is tapped.
        ShadowLooper.idleMainLooper()
        tap(activity, "Wait Times")
        // the waits of pois/status, which come after the rides' list
        val expected = listOf("Rides", "Log Flume", "75 min wait", "Thunder Coaster", "40 min wait", "Carousel")
        // containsAll checks for presence, not order.
        idleMainUntil { texts(activity).containsAll(expected) }
        assertTrue(texts(activity).toString(), texts(activity).containsAll(expected))
    }

    /** A POI's fast-track marketing link opens the marketing info; "Order now" asks a guest who is not signed in to sign in. */
    @Test
    fun aMarketingLinkOpensTheFastTrackMarketingInfo() {
        val activity = poiDetails(AppStart.startApp(), "Carousel")
        tap(activity, "Skip the line")
        idleMainUntil { "Order now" in texts(activity) }
        assertTrue((activity as FragmentActivity).supportFragmentManager.fragments.any { it is MarketingInfoFragment })

        tap(activity, "Order now")
        // The sign-in screen's intent is the one recorded for "Order now".
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * This is not private and is set in startServer before any test runs.
         */
        lateinit var server: StubServer

        fun openMap(activity: Activity): Activity {
            activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_map
            idleMainUntil { "Log Flume" in texts(activity) }
            return activity
        }

        /** The user standing in the park: a fix inside the venue. */
        fun inThePark(activity: Activity): Activity {
            // These coordinates are taken as inside the venue, as the wait on isInVenue below
            // confirms.
            val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.4095; longitude = -81.5795; time = System.currentTimeMillis() }
            shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
            idleMainUntil { MapsModuleRepository.getInstance().isInVenue() }
            return activity
        }

        /** The map tab, the user standing in the park, then a tap on [poi] in the sheet's list. */
        fun poiDetails(activity: Activity, poi: String): Activity {
            inThePark(openMap(activity))
            tap(activity, poi)
            // The safe call copes with the walk button not being inflated yet; a visible button
            // marks the details as shown.
            idleMainUntil { activity.findViewById<View>(R.id.poi_details_walk_fab)?.visibility == View.VISIBLE }
            return activity
        }

        /** The visible texts of the activity and of the dialogs it shows. */
        fun texts(activity: Activity): List<String> = AppStart.visibleTexts(activity) + dialogs(activity).flatMap { AppStart.visibleTexts(it) }

        private fun dialogs(activity: Activity): List<View> {
            // This walks the fragments depth-first, listing each fragment before its children's
            // fragments.
            fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
            return all((activity as FragmentActivity).supportFragmentManager.fragments)
                    .filter { it is DialogFragment && it.isAdded }.mapNotNull { it.view }
        }

        /** Clicks the nearest clickable view around the [text] shown by the activity or its dialogs. */
        fun tap(activity: Activity, text: String) {
            // The decor view is searched first, then each dialog; if nothing matches, the error
            // lists the current texts.
            var view: View? = (listOf(activity.window.decorView) + dialogs(activity)).firstNotNullOfOrNull { find(it, text) }
                    ?: throw AssertionError("No '$text' in ${texts(activity)}")
            // This climbs to the nearest clickable ancestor; if there is none, view ends up null
            // and the !! throws.
            while (view != null && !view.isClickable) view = view.parent as? View
            view!!.performClick()
            ShadowLooper.idleMainLooper()
        }

        /**
         * The search is depth-first and needs an exact text match; a view that is INVISIBLE or
         * GONE is skipped together with everything beneath it.
         */
        private fun find(view: View, text: String): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
            else -> null
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppStart.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
