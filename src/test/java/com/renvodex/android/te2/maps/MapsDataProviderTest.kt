/*
 * Checks MapsModule's data provider against a StubServer that serves JSON files from a temporary
 * folder, under Robolectric. setUp writes the venue's map list and one map, starts the server, and
 * creates PoiModule and then MapsModule with the same base config. The map has a 2x2 all-walkable
 * grid and three markers that tie lat/lon to grid positions. Each test calls the provider and
 * blocks on its Task with waitFor, which keeps idling the main looper, because the Task's steps
 * complete there.
 */
package com.renvodex.android.te2.maps

import android.app.Application
import android.location.Location
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.renvodex.android.te2.maps.dataprovider.MapsModuleConfig
import com.renvodex.android.te2.maps.dataprovider.MapsModuleInteractor
import com.renvodex.android.te2.maps.sdk.AppConfig
import com.renvodex.android.te2.maps.sdk.SDKConfig
import com.renvodex.android.te2.maps.sdk.ServerConfig
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.coroutine.toTask
import io.te2.poi.PoiModule
import io.te2.poi.PoiModuleConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapsDataProviderTest {

    /**
     * Each test gets a fresh root that the server serves from and that JUnit deletes afterwards,
     * so files from one test never reach the next.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private lateinit var module: MapsModule

    /**
     * Parent directories are created first, so a nested path such as
     * app/maps/TE2_PARK/te2_park_map.json can be written into an empty folder; an existing file is
     * overwritten.
     */
    private fun write(path: String, json: String) = File(folder.root, path).apply { parentFile!!.mkdirs() }.writeText(json)

    /**
     * The label equals the id and the status is always OPEN; the wait time goes in as a string,
     * and the test expects it back as an Int (for example "70" becomes 70).
     */
    private fun poi(id: String, lat: Double, lon: Double, wait: String) =
            """{"id":"$id","label":"$id","location":{"lat":$lat,"lon":$lon},
               "status":{"waitTime":"$wait","operationalStatus":"OPEN"}}"""

    @Before
    fun setUp() {
        // The list marks te2_park_map as the venue's default map, and the map file below is stored
        // under that id.
        write("app/maps/TE2_PARK.json", """[{"mapId":"te2_park_map","versions":[{"version":"2","active":true}],"default":true}]""")
        // 2 x 2 grid, all walkable; markers span lat 28.40..28.41, lon -81.58..-81.57
        write("app/maps/TE2_PARK/te2_park_map.json", """{"entrance":{"location":{"lat":28.41,"lon":-81.58},"mapId":"te2_park_map","position":{"x":0,"y":0}},
            "image":{"src":"x"},"mapGrid":[[0,0],[0,0]],"stepsPerMin":1,
            "localLinearTransformStrategy":{"params":{"positionMarkers":[
              {"latLon":{"lat":28.41,"lon":-81.58},"position":{"x":0,"y":0}},
              {"latLon":{"lat":28.41,"lon":-81.57},"position":{"x":1,"y":0}},
              {"latLon":{"lat":28.40,"lon":-81.58},"position":{"x":0,"y":1}}]}}}""")
        // The server reads from folder.root when a request arrives, so files written later, such
        // as the first test's categories, are still served.
        server = StubServer(folder.root).start()
        val application = RuntimeEnvironment.getApplication()
        val base = BaseModuleConfig(application, CacheConfiguration(true, false), appId = "te2-refapp", username = "refapp", password = "refapp",
                baseUrl = "http://127.0.0.1:8765/app/", venueId = "TE2_PARK")
        // Created before MapsModule, with the same base config and venue.
        PoiModule.create(PoiModuleConfig(base, false, false, true))
        // The analytics hook does nothing, and fetchVenueInfo returns null, so the host supplies
        // no venue info.
        val config = MapsModuleConfig(base, object : MapsModuleAnalytics { override fun onPoiWalkingPath(poi: Poi) {} },
                object : MapsModuleInteractor { override suspend fun fetchVenueInfo(): Venue? = null },
                tappedInVenueId = "te2_park_map", tappedInVenueMapVersion = 1, venueMapIdAndMapVersionMap = emptyMap(),
                authManager = AuthManager(application, "http://127.0.0.1:8765/identity/"), authToken = null, isVQFastTrackEnabled = false)
        // The location LiveData is never given a value here, and the trailing lambda is empty.
        module = MapsModule.createMapsModule(config, SDKConfig(ServerConfig("http://127.0.0.1:8765/app", "u", "p"),
                AppConfig("te2-refapp", "1")), application, MutableLiveData<Location>()) {}
    }

    @After
    fun tearDown() {
        // Guarded because setUp can fail before the server is assigned; reading an unset lateinit
        // would throw and hide the real failure.
        if (::server.isInitialized) server.stop()
    }

    /**
     * Polls for up to 10 seconds and runs the main looper each round. On a timeout, reading result
     * from an incomplete Task throws, so the test fails instead of hanging.
     */
    private fun <T> Task<T>.waitFor(): T {
        val end = System.currentTimeMillis() + 10000
        while (!isComplete && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun categoriesComeFromTheServerWithTheirPoisPlacedOnTheMapAndStatusRefreshes() {
        // Kids names rides as its parent, so it is expected only as a child of Rides. Shops lists
        // no POIs and is expected to be missing from the top level.
        write("app/venues/TE2_PARK/display-categories.json", """{"categories":[
            {"id":"rides","label":"Rides","displayOrder":1,"poi":["r1","r2"]},
            {"id":"kids","label":"Kids","parent":"rides","poi":["r2"]},
            {"id":"shops","label":"Shops","displayOrder":2,"poi":[]}],
            "poi":[${poi("r1", 28.41, -81.58, "35")},${poi("r2", 28.40, -81.57, "70")}]}""")
        // Only r1 is updated: its wait of 35 in the categories file should become 40 after
        // fetchPoiStatus.
        write("app/venues/TE2_PARK/pois/status.json", """[{"id":"r1","status":{"waitTime":"40","operationalStatus":"OPEN"}}]""")

        val categories = module.mapsDataProvider.fetchCategories().waitFor()

        assertEquals(listOf("Rides"), categories.map { it.label })
        assertEquals(listOf("Kids"), categories[0].children!!.map { it.label })
        // r2 sits 0.01 of a degree east and 0.01 of a degree south of the (0,0) marker. The
        // markers map +0.01 lon to x+1 and -0.01 lat to y+1, so r2 lands on (1,1).
        val r2 = categories[0].pois!!.first { it.id == "r2" }
        assertEquals(1.0, r2.position!!.x, 1e-6)
        assertEquals(1.0, r2.position!!.y, 1e-6)
        assertEquals(70, r2.status!!.waitTime)
        // The map is requested by its id with no .json; the log holds entries as "METHOD /path".
        assertTrue("GET /app/maps/TE2_PARK/te2_park_map" in server.log)

        // off the main thread, as the app's view models call it; the task's steps run on the main looper
        val refreshed = GlobalScope.async { module.mapsDataProvider.fetchPoiStatus() }.toTask().waitFor()!!
        // The refreshed list takes r1's status from status.json, 40, over the 35 given with the
        // categories.
        assertEquals(40, refreshed.first { it.id == "r1" }.status!!.waitTime)
    }

    @Test
    fun withoutTheServersCategoriesTheBundledFileIsRead() {
        // No display-categories.json is written, so the categories must come from the bundled
        // file, which holds Rides and Dining with ride1 waiting 10.
        val categories = module.mapsDataProvider.fetchCategories().waitFor()

        assertEquals(listOf("Rides", "Dining"), categories.map { it.label })
        assertEquals(10, categories[0].pois!!.first { it.id == "ride1" }.status!!.waitTime)
    }

    @Test
    fun walkingTimeFollowsTheGridAtTheMapsPace() {
        // Fetching categories also fetches the map (the first test finds its GET in the log), so
        // the grid is loaded before the walking time is asked for.
        module.mapsDataProvider.fetchCategories().waitFor()
        // Positions are fractions of the map: times 2 and truncated, (0.1,0.1) falls in cell (0,0)
        // and (0.9,0.9) in cell (1,1).
        val time = GlobalScope.async {
            module.mapsDataProvider.fetchWalkingTime(com.renvodex.te2.core.model.Position(0.1, 0.1),
                    com.renvodex.te2.core.model.Position(0.9, 0.9))
        }.toTask().waitFor()
        // one diagonal step at one step a minute, in seconds
        assertEquals(60L, time)
    }
}
