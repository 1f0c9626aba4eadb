/*
 * Starts the reference app from its launcher and checks where it lands and what it shows. The
 * server runs once for the whole class through the companion's @BeforeClass and @AfterClass. The
 * base class clears process-wide state after each test, so every test begins as a fresh start. The
 * tests wait for the app's asynchronously loaded texts with idleMainUntil before asserting.
 */
package io.te2.refapp

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodex.android.te2.idleMainUntil
import io.te2.refapp.home.HomeFragment
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The app as its users start it: RefApplication from the manifest, the launcher activity, then each
 * activity the app starts, against the server stand-in on the sample data of stubs/data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class AppStartTest : ProcessEndsAfterEachTest() {

    /** With location allowed the splash opens the venue shell, whose home shows the park's data. */
    @Test
    fun theLauncherOpensTheVenueHomeWithTheParksHours() {
        val activity = AppStart.startApp(locationAllowed = true)

        assertTrue(activity is NavigationActivity)
        // The hours come from the server after the home loads, so the test idles the main looper
        // until they appear and then asserts, which gives a readable failure message.
        idleMainUntil { AppStart.visibleTexts(activity).any { it.contains("9:00 AM - 10:00 PM") } }
        val texts = AppStart.visibleTexts(activity)
        assertTrue(texts.toString(), texts.any { it.contains("9:00 AM - 10:00 PM") })
    }

    /** On a first start without location the splash hands over to the location onboarding. */
    @Test
    fun withoutLocationTheStartGoesToTheOnboarding() {
        assertTrue(AppStart.startApp(locationAllowed = false) is OnboardingActivity)
    }

    /** Each bottom tab of the venue shell puts its module's screen, with the venue's data, in the container. */
    @Test
    fun theBottomTabsOpenTheirModules() {
        val activity = AppStart.startApp() as NavigationActivity
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // A linked map keeps insertion order. Home is selected last, so the final check sees
        // HomeFragment in the container. The null entry for commerce checks only that a visible
        // fragment is shown.
        val expected = linkedMapOf(
            R.id.action_nav_info to "About the app",
            R.id.action_nav_map to "Log Flume",
            R.id.action_nav_commerce to null,
            R.id.action_nav_user to "Find My Car",
            R.id.action_nav_home to "Wait Times")
        for ((tab, text) in expected) {
            tabs.selectedItemId = tab
            ShadowLooper.idleMainLooper()
            val shown = activity.supportFragmentManager.findFragmentById(R.id.container)
            assertTrue("${activity.resources.getResourceEntryName(tab)}: $shown", shown != null && shown.isVisible)
            // Waits for a text only where one is expected, and fails with the shown texts if it
            // never appears.
            text?.let { AppStart.waitForText(activity, it) }
        }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
    }

    companion object {
        /**
         * Runs before Robolectric creates RefApplication for the first test, whose onCreate
         * already requests data from the server.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppStart.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
