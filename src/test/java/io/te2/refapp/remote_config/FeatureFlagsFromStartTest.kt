/*
 * Checks that remote flags fetched at the start override the app's own defaults. Before any test,
 * the class starts the StubServer and sets Firebase Remote Config's fetched values for the park's
 * key. The test reads the start screen's visible texts, and the values are emptied again when the
 * class ends.
 */
package io.te2.refapp.remote_config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.te2.refapp.AppStart
import io.te2.refapp.RefApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The venue's remote flags, fetched at the start, override the app's own defaults. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class, qualifiers = "h1600dp")
class FeatureFlagsFromStartTest {

    @After
    fun endProcess() = AppStart.endProcess()

    /** The food and beverage card, on by the app's defaults, is gone when the park's remote config turns it off. */
    @Test
    fun theParksRemoteFlagTurnsTheFoodCardOff() {
        // The texts of whatever screen the start reached.
        val texts = AppStart.visibleTexts(AppStart.startApp())
        // Wait Times shows that the home has loaded, so the absent food card is not just an empty
        // screen.
        assertTrue(texts.toString(), texts.contains("Wait Times"))
        assertFalse(texts.toString(), texts.contains("Order Food & Drinks"))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppStart.startServer()
            // What the Remote Config server holds for the park; the app's start fetches it.
            FirebaseRemoteConfig.getInstance().setFetchedValues(mapOf("PROD_TE2_PARK" to """{"ShowFoodAndBev": false}"""))
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // Cleared before the server stops, so later classes in the same process see no fetched
            // values.
            FirebaseRemoteConfig.getInstance().setFetchedValues(emptyMap())
            AppStart.stopServer()
        }
    }
}
