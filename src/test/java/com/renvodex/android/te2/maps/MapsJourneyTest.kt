/*
 * Drives the maps module through a journey to a POI under Robolectric, with map, category and menu
 * JSON written to a temporary folder that the server reads from. setUp builds the base
 * configuration, the POI module and the maps module. It then points the shared
 * MapsModuleRepository at this module's data provider and clears any user position left from an
 * earlier test. diner() loads the categories, shows the map and delivers a location. The tests
 * then check what the detail and map view models derive from that data, and how map sessions,
 * modal sheets and cleared models behave.
 */
package com.renvodex.android.te2.maps

import android.location.Location
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.maps.dataprovider.MapsModuleConfig
import com.renvodex.android.te2.maps.dataprovider.MapsModuleInteractor
import com.renvodex.android.te2.maps.fragment.BasicModalFragment
import com.renvodex.android.te2.maps.fragment.PoiDetailViewModel
import com.renvodex.android.te2.maps.sdk.AppConfig
import com.renvodex.android.te2.maps.sdk.SDKConfig
import com.renvodex.android.te2.maps.sdk.ServerConfig
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.BaseModuleConfig
import io.te2.poi.PoiModule
import io.te2.poi.PoiModuleConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import stubserver.StubServer
import java.io.File

/**
 * A POI reached from the map: the user's location comes in through MapsModule while the
 * map is shown, then the details and the walk there come from the data the server stand-in was given.
 */
@RunWith(RobolectricTestRunner::class)
class MapsJourneyTest {

    /**
     * A new folder for each test, deleted by the rule afterwards, so every test starts from its
     * own files.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private lateinit var module: MapsModule
    private lateinit var config: MapsModuleConfig
    private val application get() = RuntimeEnvironment.getApplication()
    /**
     * Setting a value here is how the tests hand a user location to the module.
     */
    private val location = MutableLiveData<Location>()

    /**
     * Creates the parent directories first, so any path under the folder can be written.
     */
    private fun write(path: String, json: String) = File(folder.root, path).apply { parentFile!!.mkdirs() }.writeText(json)

    @Before
    fun setUp() {
        // Index for the venue's maps, marking version 2 of te2_park_map as active and as the
        // default.
        write("app/maps/TE2_PARK.json", """[{"mapId":"te2_park_map","versions":[{"version":"2","active":true}],"default":true}]""")
        // 2 x 2 grid, markers span lat 28.40..28.41, lon -81.58..-81.57; the top-right cell is not walkable
        write("app/maps/TE2_PARK/te2_park_map.json", """{"entrance":{"location":{"lat":28.41,"lon":-81.58},"mapId":"te2_park_map","position":{"x":0,"y":0}},
            "image":{"src":"x"},"mapGrid":[[0,1],[0,0]],"stepsPerMin":1,
            "localLinearTransformStrategy":{"params":{"positionMarkers":[
              {"latLon":{"lat":28.41,"lon":-81.58},"position":{"x":0,"y":0}},
              {"latLon":{"lat":28.41,"lon":-81.57},"position":{"x":1,"y":0}},
              {"latLon":{"lat":28.40,"lon":-81.58},"position":{"x":0,"y":1}}]}}}""")
        // One category holding one POI, whose menu detail points at the menus path on this same
        // server; the menu file itself is written by the test that needs it.
        write("app/venues/TE2_PARK/display-categories.json", """{"categories":[{"id":"dining","label":"Dining","poi":["d1"]}],
            "poi":[{"id":"d1","label":"Diner","location":{"lat":28.401,"lon":-81.571},"details":[{"id":"menu","description":"http://127.0.0.1:8765/app/menus/d1"}]}]}""")
        server = startStubServer(folder.root)
        val base = BaseModuleConfig(application, CacheConfiguration(true, false), appId = "te2-refapp", username = "refapp", password = "refapp",
                baseUrl = "http://127.0.0.1:8765/app/", venueId = "TE2_PARK")
        PoiModule.create(PoiModuleConfig(base, false, false, true))
        // Analytics and the venue lookup do nothing, so the results depend only on the written
        // files.
        config = MapsModuleConfig(base, object : MapsModuleAnalytics { override fun onPoiWalkingPath(poi: Poi) {} },
                object : MapsModuleInteractor { override suspend fun fetchVenueInfo(): Venue? = null },
                tappedInVenueId = "te2_park_map", tappedInVenueMapVersion = 1, venueMapIdAndMapVersionMap = emptyMap(),
                authManager = AuthManager(application, "http://127.0.0.1:8765/identity/"), authToken = null, isVQFastTrackEnabled = false)
        // The location LiveData above is the module's only source of user positions in these
        // tests.
        module = MapsModule.createMapsModule(config, SDKConfig(ServerConfig("http://127.0.0.1:8765/app", "u", "p"),
                AppConfig("te2-refapp", "1")), application, location) {}
        // The repository is made once per process, bound to the first module: point it at this one.
        MapsModuleRepository::class.java.getDeclaredField("mapsDataProvider").apply { isAccessible = true }
                .set(MapsModuleRepository.getInstance(), module.mapsDataProvider)
        // Clears any position a previous test left in the shared repository, so the wait in
        // diner() sees a new one.
        MapsModuleRepository.getInstance().userPositionLiveData.value = null
    }

    @After
    fun tearDown() {
        // Guarded because setUp can fail before the server has been assigned.
        if (::server.isInitialized) server.stop()
    }

    /** The map is open and the user stands near the entrance, at the top-left cell. */
    private fun diner(): Poi {
        // Loads the categories and waits until the task is complete before the map is shown.
        val task = module.mapsDataProvider.fetchCategories()
        idleMainUntil { task.isComplete }
        module.setMapIsVisible(true)
        // This point is 0.0005 degrees south and 0.0005 degrees east of the entrance corner, about
        // (0.05, 0.05) on the unit map, which is in the top-left cell.
        location.value = Location("gps").apply { latitude = 28.4095; longitude = -81.5795 }
        // Waits until the repository holds a user position and the provider reports location as
        // turned on.
        idleMainUntil { MapsModuleRepository.getInstance().userPositionLiveData.value != null && module.mapsDataProvider.locationTurnedOn() }
        // single() fails the test unless there is exactly one category holding exactly one POI.
        return task.result.single().pois!!.single()
    }

    @Test
    fun poiDetailsShowTheWalkingTimeFromTheUserAndTheServedMenu() {
        // Written before diner() runs, so the menu is already there when the details ask for it.
        write("app/menus/d1.json", """[{"intro":{"title":"Lunch"},"sections":[[{"title":"Mains","sections":[
            {"title":"Burger","description":"Beef","price":"9.50"}]}]]}]""")
        val poi = diner()
        val viewModel = PoiDetailViewModel(application)

        assertTrue(viewModel.shouldShowWalkingTime)
        // From the markers, x grows by 1 for each 0.01 degrees east of -81.58 and y by 1 for each
        // 0.01 degrees south of 28.41. The diner at 28.401, -81.571 is therefore near (0.9, 0.9),
        // in the bottom-right cell.
        val walkingTime = viewModel.fetchWalkingTimeLiveData(poi.position)
        val menus = viewModel.getMenu(poi)
        // Both results arrive asynchronously, so the test waits for both before asserting.
        idleMainUntil { walkingTime.value != null && menus.value != null }
        // one diagonal step at one step a minute, in seconds
        assertEquals(60L, walkingTime.value)
        val menu = menus.value!!.single()
        assertEquals("Lunch", menu.title)
        // The nested sections collapse to one product selection holding the burger, with its price
        // kept as the string 9.50.
        assertEquals(listOf("Burger" to "9.50"), menu.productSelections!!.single().products!!.map { it.title to it.price })
    }

    @Test
    fun walkingDirectionsFollowTheGridOrGiveNoPathToABlockedCell() {
        val poi = diner()
        val viewModel = MapsModuleViewModel(application)

        // The same LiveData carries the second request's result below, which lets the test wait
        // for a new value on it.
        val path = viewModel.showWalkingPath(poi)
        idleMainUntil { path.value != null }
        // Path points are on the unit map; doubling them and truncating gives the 2 x 2 grid cell.
        // Example: (0.05, 0.05) becomes (0, 0) and (0.9, 0.9) becomes (1, 1).
        val cells = path.value!!.peekContent()!!.map { (it.x * 2).toInt() to (it.y * 2).toInt() }
        assertEquals(listOf(0 to 0, 1 to 1), cells)

        // no path leads to the top-right cell: the screen offers the shuttle instead
        val before = path.value
        // (0.9, 0.1) falls in cell (1, 0), the cell marked 1 in mapGrid.
        viewModel.showWalkingPath(poi.copy(position = Position(0.9, 0.1)))
        // Waits for a different Event object by identity, because the new content is expected to
        // be null.
        idleMainUntil { path.value !== before }
        assertEquals(null, path.value!!.peekContent())
    }

    /** Another version of the venue's map gets a session of its own, not the one made for the first. */
    @Test
    fun anotherMapVersionGetsItsOwnSession() {
        val first = config.mapDataManager.getMapSession("TE2_PARK", "te2_park_map", 1)
        assertNotSame(first, config.mapDataManager.getMapSession("TE2_PARK", "te2_park_map", 2))
        // Asking again for version 1 returns the first session, so sessions are reused per version
        // and not rebuilt.
        assertSame(first, config.mapDataManager.getMapSession("TE2_PARK", "te2_park_map", 1))
    }

    /** A sheet open when the device turns closes, since its action is not kept. */
    @Test
    fun aRecreatedModalSheetCloses() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // showNow adds the sheet synchronously, so it is in the fragment manager before
        // recreation.
        BasicModalFragment.newInstance(BasicModalDTO("Leave the queue?", null, "Yes", "No") {})
            .showNow(controller.get().supportFragmentManager, BasicModalFragment.TAG)

        controller.recreate()
        // Lets the recreated activity finish restoring its fragments before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag(BasicModalFragment.TAG))
    }

    /** A cleared screen model leaves its auto-refreshing categories unobserved, so they stop refreshing. */
    @Test
    fun aClearedMapModelStopsObservingItsRefreshingData() {
        val store = ViewModelStore()
        // Created through a store, so that store.clear() runs onCleared as a real owner would.
        val viewModel = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(application)).get(MapsModuleViewModel::class.java)
        // The model starts observing at construction, before any screen observes it.
        assertTrue(viewModel.categoriesLiveData.hasObservers())

        store.clear()
        assertFalse(viewModel.categoriesLiveData.hasObservers())
        // The wait-time data must also have lost its observers once the model is cleared.
        assertFalse(viewModel.virtualQueuePoiWaitTimesLiveData.hasObservers())
    }
}
