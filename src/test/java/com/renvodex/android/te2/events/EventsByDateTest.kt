/*
 * Checks how Events2Repository fetches one date's events from files served by the stub server. It
 * also checks how convertToDisplaySelectedDateData and filterSelectedDayEvents keep and order
 * those events in the venue's time zone. setUp initialises Events2Module with a 14-day limit and
 * the local server. It sets the bridge that supplies the venue, its zone and a single POI, then
 * switches the module to the venue before any fetch. Events are written as one JSON file per date
 * path, built from small string helpers.
 */
package com.renvodex.android.te2.events

import android.app.Activity
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.android.te2.events.dataprovider.EventsModuleConfig
import com.renvodex.android.te2.events.events2.Events2Repository
import com.renvodex.android.te2.events.events2.convertToDisplaySelectedDateData
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.BaseModuleConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.renvodex.android.te2.startStubServer
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The events of a picked date: fetched by Events2Repository from the server stand-in, then
 * filtered and ordered the way SelectedEventFragment shows them, in the venue's time zone.
 */
@RunWith(RobolectricTestRunner::class)
class EventsByDateTest {
    private val venueZone = TimeZone.getTimeZone("America/New_York")
    private lateinit var server: StubServer
    private lateinit var data: File

    /** The host's side as DefaultsModule gives it: the venue (with its time zone) and its POIs. */
    private val bridge = object : Events2Module.Events2ModuleAppRepositoryBridge {
        // Every event built by event() names poi-stage, so its location name comes from this
        // single POI.
        override suspend fun getMapPoisAsync(venueId: String) = listOf(Poi("poi-stage", "Main Stage"))
        override suspend fun fetchVenue() = Venue("TE2_PARK").apply { timeZone = venueZone.id }
        override suspend fun getLastKnownLocationAsync() = Location("test")
        override fun getWalkingPath(poi: Poi): Task<List<Position>> = Tasks.forResult(emptyList())
        override suspend fun getWalkingTimeTask(poi: Poi) = 0L
        override fun getWalkingTimeText(walkingTime: Long?) = ""
        override fun launchPoiDetails(context: Activity, poi: Poi) {}
        override fun launchWalkingManActivity(context: Activity, destinationIdentifier: String) {}
        override fun shouldShowWalkingDirections() = false
        override fun getHasInternetConnectionLiveData(): LiveData<Boolean> = MutableLiveData(true)
    }

    @Before
    fun setUp() {
        // With the default zone equal to the venue's, parsing a bare date gives midnight at the
        // venue.
        TimeZone.setDefault(venueZone)
        data = Files.createTempDirectory("events").toFile()
        server = startStubServer(data)
        val app = RuntimeEnvironment.getApplication()
        Events2Module.init(app, EventsModuleConfig().apply {
            baseSettings = BaseModuleConfig(app, CacheConfiguration(true, false),
                    baseUrl = "http://127.0.0.1:8765/events/", username = "refapp", password = "refapp", venueId = "TE2_PARK")
            dayLimit = 14
        })
        Events2Module.dataRetriever = bridge
        // The repository is set up once per process: the venue change points it at this venue.
        runBlocking { Events2Module.setCurrentVenue("TE2_PARK") }
    }

    @After
    fun tearDown() {
        server.stop()
        data.deleteRecursively()
    }

    /**
     * A path maps to path.json under the data directory; parent directories are created first.
     */
    private fun serve(path: String, json: String) =
            File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)

    private fun event(id: String, title: String) =
            """{"id":"$id","title":"$title","associatedPois":[{"id":"poi-stage"}]}"""

    /**
     * Times are written as ISO strings with an offset; fullDay is inserted as a bare JSON boolean.
     */
    private fun schedule(id: String, start: String, end: String, fullDay: Boolean) =
            """{"eventId":"$id","start":"$start","end":"$end","isFullDay":$fullDay}"""

    @Test
    fun pickedDateShowsThatVenueDaysEventsFullDayFirst() = runBlocking {
        // The fair is full-day, the parade runs 15:00 to 16:00, and the late show starts at 00:30
        // on the following day.
        serve("events/venues/TE2_PARK/events/2030-06-20", """{"events":[
            ${event("parade", "Parade")}, ${event("fair", "Craft Fair")}, ${event("late", "Late Show")}],
            "schedules":[
            ${schedule("parade", "2030-06-20T15:00:00-04:00", "2030-06-20T16:00:00-04:00", false)},
            ${schedule("fair", "2030-06-20T00:00:00-04:00", "2030-06-21T00:00:00-04:00", true)},
            ${schedule("late", "2030-06-21T00:30:00-04:00", "2030-06-21T01:30:00-04:00", false)}]}""")
        // Parsed in the default zone set in setUp, so this is midnight at the venue.
        val date = SimpleDateFormat("yyyy-MM-dd").parse("2030-06-20")!!

        val events = Events2Repository.getEventsByDateDataAsync(date)
                .convertToDisplaySelectedDateData(date, venueZone)

        // The late show starts after midnight at the venue, so it belongs to the next day and is
        // dropped. The full-day fair comes before the parade even though the JSON lists it second.
        assertEquals(listOf("Craft Fair", "Parade"), events.map { it.title })
        // The parade's location name comes from the bridge's single POI.
        assertEquals("Main Stage", events[1].locationName)
    }

    @Test
    fun dayIsTakenInTheVenueTimeZoneNotUtc() {
        // 23:00-23:45 in the venue is already the next day in UTC: it belongs to the 20th only.
        serve("events/venues/TE2_PARK/events/2030-06-20", """{"events":[${event("night", "Night Swim")}],
            "schedules":[${schedule("night", "2030-06-21T03:00:00Z", "2030-06-21T03:45:00Z", false)}]}""")
        val day = SimpleDateFormat("yyyy-MM-dd")
        // This only fetches; the filter below is given the date and the zone directly.
        val events = runBlocking { Events2Repository.getEventsByDateDataAsync(day.parse("2030-06-20")!!) }

        // 03:00Z minus four hours is 23:00 at the venue, so the event counts for the picked day
        // and not for the one after it.
        assertEquals(1, Events2Repository.filterSelectedDayEvents(events, day.parse("2030-06-20")!!, venueZone).size)
        assertEquals(0, Events2Repository.filterSelectedDayEvents(events, day.parse("2030-06-21")!!, venueZone).size)
    }
}
