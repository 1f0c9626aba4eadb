/*
 * Drives the whole app under Robolectric with RefApplication to test the Info tab. One server runs
 * for the whole class, and the process is ended after each test. openInfo starts the app, selects
 * the Info tab and waits for "About the app", which shows the module list has loaded. Tests then
 * tap labels and check three things: visible texts, the request lines in server.log, and the URL
 * the WebView last loaded.
 */
package com.renvodex.android.te2.infos

import android.app.Activity
import android.view.MotionEvent
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodex.android.te2.idleMainUntil
import io.te2.refapp.AppStart.tap
import io.te2.refapp.AppStart.waitForText
import io.te2.refapp.AppStart
import io.te2.refapp.RefApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * Info from the start: the Info tab lists the venue's info modules (app/venues/TE2_PARK/modules/1
 * with the venue's details) and opens each kind of entry.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class InfoFromStartTest {

    /**
     * This is assigned in openInfo, which every test calls first; without it, endProcess would
     * fail on an uninitialised property.
     */
    private lateinit var activity: Activity

    @After
    fun endProcess() = AppStart.endProcess(activity)

    /** The Info tab lists the venue's info modules. */
    private fun openInfo() {
        activity = AppStart.startApp()
        // Setting selectedItemId runs the same navigation as a user's tap on that item.
        activity.findViewById<BottomNavigationView>(io.te2.refapp.R.id.bottom_navigation).selectedItemId = io.te2.refapp.R.id.action_nav_info
        waitForText(activity, "About the app")
    }

    @Test
    fun infoTabListsTheVenuesInfoModules() {
        openInfo()
        val texts = AppStart.visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("Hours and directions", "FAQ", "About the app")))
        // Log entries are "METHOD path" lines, so this matches the module-set request exactly,
        // with no query string.
        assertTrue(server.log.toString(), server.log.contains("GET /app/venues/TE2_PARK/modules/1"))
    }

    /** About the app opens its detail page with the app's version and languages. */
    @Test
    fun aboutTheAppShowsTheVersion() {
        openInfo()
        tap(activity, "About the app")
        waitForText(activity, "Version 7.214.0 (6069)")
    }

    /** Five taps on the About page register the device as a test device and open the hidden settings. */
    @Test
    fun fiveTapsRegisterATestDevice() {
        openInfo()
        tap(activity, "About the app")
        waitForText(activity, "Version 7.214.0 (6069)")
        val version = AppStart.findText(activity.window.decorView, "Version 7.214.0 (6069)")!!
        // This holds the view's top-left corner in window coordinates; the touches land one pixel
        // inside it.
        val at = IntArray(2).also { version.getLocationInWindow(it) }
        // Five down/up pairs are sent at the same point through the decor view, which routes them
        // to the view under that point.
        repeat(5) {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1f, at[1] + 1f, 0))
            }
        }
        waitForText(activity, "Test device id")
        // The registration's request body must carry a pushDeviceToken field with a string value.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("POST /app/test-devices") && it.contains("\"pushDeviceToken\":\"") })
        assertTrue(AppStart.visibleTexts(activity).toString(), AppStart.visibleTexts(activity).contains("Hidden settings"))
    }

    /** A web link opens the info web view on its page. */
    @Test
    fun webLinkOpensTheWebView() {
        openInfo()
        tap(activity, "FAQ")
        // The unqualified R is this package's resources; the wait lasts until the info web view
        // has been inflated.
        idleMainUntil { activity.findViewById<WebView>(R.id.webview) != null }
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so nothing is
        // fetched.
        assertEquals("http://127.0.0.1:8765/app/venues/TE2_PARK/faq", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    /** Hours and directions show the park's hours for today and its address. */
    @Test
    fun hoursLinkShowsTheParkHours() {
        openInfo()
        tap(activity, "Hours and directions")
        waitForText(activity, "1 Park Way, Sample City")
        // This matches any text that contains the opening time, so the surrounding format does not
        // matter.
        assertTrue(AppStart.visibleTexts(activity).toString(), AppStart.visibleTexts(activity).any { it.contains("9:00 AM") })
    }

    companion object {
        /**
         * One server is shared by every test in the class, started before the first test and
         * stopped after the last.
         */
        private lateinit var server: StubServer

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
