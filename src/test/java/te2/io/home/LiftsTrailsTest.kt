/*
 * Checks that the lifts and trails screens read a venue's mountain conditions from a local server
 * started over a temporary folder. setUp writes a conditions file for ALT_SB only, initialises
 * HomeModule with a token URL, and installs a bridge whose fetchToken counts its calls.
 * conditionsOf selects a venue, observes a new view model's live data and polls it. The tests
 * compare parsed fields and the token count, check that a recreated trails fragment still lists a
 * trail, and expect null for a venue with no file.
 */
package te2.io.home

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.network.BaseModuleConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.te2.refapp.AppStart
import stubserver.StubServer
import te2.io.home.model.MountainConditions
import te2.io.home.view.LiftsTrailsMainFragment
import te2.io.home.viewmodel.LiftsTrailsViewModel
import java.io.File

/** The lifts and trails tabs (and the ski home's conditions): the venue's mountain conditions from the server. */
@RunWith(RobolectricTestRunner::class)
class LiftsTrailsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: StubServer
    /**
     * Counts fetchToken calls; JUnit creates a new test instance per test, so each test starts at
     * zero.
     */
    private var tokenAsked = 0

    @Before
    fun setUp() {
        File(tmp.root, "app/venues/ALT_SB").mkdirs()
        // The lists hold two lifts and one trail, which the first test compares; liftsOpen 2, wind
        // NW and 5 cm of snowfall are asserted too.
        File(tmp.root, "app/venues/ALT_SB/mountain-conditions.json").writeText(
            """{"totalLifts":3,"liftsOpen":2,"totalTrails":2,"trailsOpen":1,
               "currentConditions":{"currentTemp":{"celsius":-3.5,"fahrenheit":25.7},
                 "avgBaseDepthMax":{"centimeters":120,"inches":47},"wind":{"mph":10,"kph":16,"direction":"NW"}},
               "oneDayForecast":{"snowFall":{"centimeters":5,"inches":2}},
               "lifts":[{"name":"Summit Express","isOpen":true},{"name":"Bunny Lift","isOpen":false}],
               "trails":[{"name":"Blue Run","isOpen":true}]}""")
        // No route set is added; the conditions come from the file written above.
        server = startStubServer(tmp.root)
        val app = RuntimeEnvironment.getApplication()
        val base = BaseModuleConfig(app, CacheConfiguration(true, false), baseUrl = "http://127.0.0.1:8765/app/",
            username = "refapp", password = "refapp", venueId = "ALT_SB")
        HomeModule.init(app, HomeConfig(base, AuthManager(app, "http://127.0.0.1:8765/identity/"), null,
            "http://127.0.0.1:8765/token/"))
        HomeModule.setDataRetriever(object : HomeModuleAppRepositoryBridge {
            // Each call returns a distinct token and increments the count, so the assertion can
            // tell how often a token was fetched.
            override suspend fun fetchToken(): String? = "token-${++tokenAsked}"
        })
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns whether the observer got anything, and the last value, which is null if nothing
     * loaded.
     */
    private fun conditionsOf(venueId: String): Pair<Boolean, MountainConditions?> {
        HomeModule.setVenueId(venueId)
        val live = LiftsTrailsViewModel().conditionsLiveData
        var delivered = false
        // Observing forever keeps the live data active without a lifecycle owner; the observer is
        // never removed.
        live.observeForever { delivered = true }
        // Up to 250 polls 20 ms apart, idling the main looper each time so results posted there
        // are delivered.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (live.value != null) return Pair(true, live.value)
            Thread.sleep(20)
        }
        // On timeout, delivered shows whether a value, even null, reached the observer.
        return Pair(delivered, live.value)
    }

    @Test
    fun theLiftsAndTrailsPagesGetTheVenuesConditions() {
        val conditions = conditionsOf("ALT_SB").second
        assertEquals(listOf("Summit Express" to true, "Bunny Lift" to false), conditions?.lifts?.map { it.name to it.isOpen })
        assertEquals(listOf("Blue Run"), conditions?.trails?.map { it.name })
        assertEquals(2, conditions?.liftsOpen)
        assertEquals("NW", conditions?.currentConditions?.wind?.direction)
        assertEquals(5f, conditions?.oneDayForecast?.snowFall?.centimeters)
        // One load of the conditions needs exactly one token.
        assertEquals(1, tokenAsked)
    }

    @Test
    fun aRecreatedTrailsPageStillListsTheTrails() {
        HomeModule.setVenueId("ALT_SB")
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LiftsTrailsMainFragment.newInstance(true)).commitNow()
        // Waits until the trail's name is among the activity's visible texts.
        idleMainUntil { "Blue Run" in AppStart.visibleTexts(controller.get()) }
        // Destroys and rebuilds the activity and its fragment; the trail must be listed again
        // afterwards.
        controller.recreate()
        idleMainUntil { "Blue Run" in AppStart.visibleTexts(controller.get()) }
        assertTrue(AppStart.visibleTexts(controller.get()).toString(), "Blue Run" in AppStart.visibleTexts(controller.get()))
    }

    @Test
    fun aVenueWithoutConditionsLeavesThePagesEmpty() {
        // TE2_PARK has no conditions file, so no value is loaded.
        assertNull(conditionsOf("TE2_PARK").second)
    }
}
