/*
 * Starts the app into NavigationActivity and taps home elements, checking which fragment class
 * sits in R.id.container and that back returns to HomeFragment. The webcam test reads the
 * WebView's last loaded URL and passes the page's close link to its WebViewClient. The multi-venue
 * test sets DefaultsModuleConfig's isMultiVenue field by reflection before the start, so the start
 * reaches MultiVenueHomeActivity, and a venue card there selects the venue. The StubServer is
 * shared by the class, and endProcess runs after each test.
 */
package io.te2.refapp.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.renvodex.android.te2.idleMainUntil
import io.te2.defaults.BaseApplication
import io.te2.defaults.DefaultsModuleConfig
import io.te2.refapp.AppStart
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.NavigationActivity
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
import org.robolectric.shadows.ShadowLooper

/** The venue home reached from the launcher; each tap opens its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class, qualifiers = "h1600dp")
class HomeFromStartTest {

    @After
    fun endProcess() = AppStart.endProcess()

    /**
     * The fragment in the shell's container, or null when it is empty.
     */
    private fun shown(activity: NavigationActivity) = activity.supportFragmentManager.findFragmentById(io.te2.refapp.R.id.container)

    /** The tiles, the hours and the food card each put their screen up; back returns to the home. */
    @Test
    fun eachHomeTapOpensItsScreen() {
        val activity = AppStart.startApp() as NavigationActivity
        // Keys are the visible texts to tap and values the expected fragment class's simple name;
        // linkedMapOf keeps the taps in the order written.
        val expected = linkedMapOf(
            "Events" to "EventsModuleFragment",
            "Wait Times" to "SingleCategoryFragment",
            "Tickets" to "StoreFragment",
            ": 9:00 AM - 10:00 PM" to "ParkHoursFragment")
        for ((text, screen) in expected) {
            AppStart.tap(activity, text)
            // The tapped text is the failure message, so a failure names the tile.
            assertEquals(text, screen, shown(activity)?.javaClass?.simpleName)
            activity.onBackPressed()
            // Back's fragment pop completes on the main looper, so it is idled before the home is
            // checked.
            ShadowLooper.idleMainLooper()
            // Each screen must go back to the home before the next tap.
            assertTrue(text, shown(activity) is HomeFragment)
        }
        // With no online food store address set, the food card opens the in-app menu chooser.
        AppStart.tap(activity, "Order Food & Drinks")
        assertEquals("ChooseMenuFragment", shown(activity)?.javaClass?.simpleName)
    }

    /** The venue's webcam card opens its page with the token and place filled in; the page's close link goes back. */
    @Test
    fun theWebcamCardOpensItsPageAndItsCloseLinkGoesBack() {
        val activity = AppStart.startApp() as NavigationActivity
        AppStart.tap(activity, "Park Webcams")
        // Found inside the shown fragment's view; the non-null assertion fails if the container is
        // empty.
        val webView = shown(activity)!!.requireView().let { it.findViewById<WebView>(io.te2.refapp.R.id.home_webview) }
        val url = shadowOf(webView).lastLoadedUrl
        // The start and end show the token and the place filled in, with the place given as none
        // for both coordinates.
        assertTrue(url, url.startsWith("https://release.webcams.parkvendor.example/cams?jwt=") && url.endsWith("&lat=none&long=none"))
        // No template placeholder is left unreplaced.
        assertTrue(url, !url.contains("{{"))

        // Hands the close link to the client as the WebView does when the page navigates.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "parkapp://actions/close")
        ShadowLooper.idleMainLooper()
        assertTrue(shown(activity) is HomeFragment)
    }

    /** With the app set up for several venues (its isMultiVenue setting), the start opens the brand's home; a venue card opens that venue's home. */
    @Test
    fun aMultiVenueStartShowsTheBrandsCardsAndAVenueCardOpensItsHome() {
        val config = BaseApplication.instance.defaultsModuleConfig
        // The field is made accessible and written on the live config before the start reads it,
        // so this start takes the multi-venue path.
        DefaultsModuleConfig::class.java.getDeclaredField("isMultiVenue").apply { isAccessible = true }.setBoolean(config, true)
        val home = AppStart.startApp()
        assertTrue(home is MultiVenueHomeActivity)
        // Waits for the brand's cards to load before they are checked.
        idleMainUntil { AppStart.visibleTexts(home).containsAll(listOf("TE2 Theme Park", "Tickets and passes", "About us")) }
        assertTrue(AppStart.visibleTexts(home).toString(), AppStart.visibleTexts(home).containsAll(listOf("TE2 Theme Park", "Tickets and passes", "About us")))

        AppStart.tap(home, "Visit the park")
        // The venue's shell, which the card started.
        val venue = AppStart.follow(home)
        assertTrue(venue is NavigationActivity)
        // The card's venue is now the app's selected venue.
        assertEquals("TE2_PARK", BaseApplication.instance.selectedVenueId)
        AppStart.waitForText(venue, "Wait Times")
    }

    companion object {
        @BeforeClass @JvmStatic fun startServer() { AppStart.startServer() }
        @AfterClass @JvmStatic fun stopServer() = AppStart.stopServer()
    }
}
