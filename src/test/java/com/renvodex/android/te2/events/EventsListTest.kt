/*
 * Tests the events list by serving an events document from a temporary directory through
 * startStubServer, then starting the events module for a venue id that each test owns. The default
 * time zone is forced to the test zone, and every timestamp is built as an offset in minutes from
 * now. This keeps the "today" and ordering checks independent of the calendar date. Tests read
 * Events2ViewModel's LiveData through awaitValue, which keeps the main looper running until a
 * value arrives.
 */
package com.renvodex.android.te2.events

import com.renvodex.android.te2.events.events2.Events2Repository
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.events2.convertToDisplayData
import com.renvodex.android.te2.events.events2.convertToDisplayTodaysData
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.model.Poi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The events list over the events data: Events2ViewModel's featured event, the
 * Today and Trending tabs as their fragments convert them, and the list kept in the disk cache.
 */
@RunWith(RobolectricTestRunner::class)
class EventsListTest {
    private val zone = TimeZone.getTimeZone("America/New_York")
    private lateinit var server: StubServer
    private lateinit var data: File
    /**
     * The XXX pattern writes the zone offset, such as -05:00, into each timestamp, in the same
     * zone that setUp makes the default.
     */
    private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply { timeZone = zone }

    @Before
    fun setUp() {
        // This is set before the module starts, so that the module computes today's boundaries in
        // the same zone as the served timestamps.
        TimeZone.setDefault(zone)
        // Each test gets a fresh directory for the server to read from; tearDown deletes it with
        // everything written into it.
        data = Files.createTempDirectory("events").toFile()
        server = startStubServer(data)
    }

    @After
    fun tearDown() {
        server.stop()
        data.deleteRecursively()
    }

    /**
     * For example, at(60) called at 14:00 local time gives the same day's 15:00 with the zone
     * offset, and a negative argument would give a time in the past.
     */
    private fun at(minutesFromNow: Long) = iso.format(Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutesFromNow)))

    /**
     * This is the flat shape used in the schedules array, with start and end at the top level.
     */
    private fun schedule(id: String, from: Long, to: Long) = """{"eventId":"$id","start":"${at(from)}","end":"${at(to)}","isFullDay":false}"""

    /**
     * This is the shape used for featured and trending entries, where the times sit inside a
     * one-element scheduleInstances array.
     */
    private fun partial(id: String, from: Long, to: Long) =
            """{"eventId":"$id","scheduleInstances":[{"start":"${at(from)}","end":"${at(to)}","isFullDay":false}]}"""

    private fun serveList(venueId: String) {
        // A day is 1440 minutes, so the concert falls two days out, outside today. The show's
        // featured instance (+180) differs from its schedule (+10).
        val day = TimeUnit.DAYS.toMinutes(1)
        File(data, "events/venues/$venueId").mkdirs()
        File(data, "events/venues/$venueId/events.json").writeText("""{
            "events":[{"id":"show","title":"Stunt Show"},{"id":"parade","title":"Parade"},
                      {"id":"fair","title":"Craft Fair"},{"id":"concert","title":"Concert"}],
            "featuredEvents":[${partial("show", 180, 240)}, ${partial("parade", 60, 90)}],
            "trendingEvents":[${partial("concert", 2 * day, 2 * day + 60)}, ${partial("fair", 0, 30)}],
            "schedules":[${schedule("show", 10, 20)}, ${schedule("parade", 0, 30)},
                         ${schedule("fair", 0, 30)}, ${schedule("concert", 2 * day, 2 * day + 60)}]}""")
    }

    @Test
    fun featuredIsTheSoonestFeaturedTodayHoldsTodaysEventsTrendingKeepsTheServersRank() {
        serveList("EV_LIST")
        startEventsModule("EV_LIST", TestEventsHost(zone, listOf(Poi("stage", "Main Stage"))))
        val viewModel = Events2ViewModel()

        // Parade's featured instance starts at +60 minutes and the show's at +180, so Parade is
        // the soonest.
        assertEquals("Parade", viewModel.featuredEvent2LiveData.awaitValue()?.title)
        val today = viewModel.eventsListLiveData.awaitValue()!!.convertToDisplayTodaysData()
        // Concert is left out because its only schedule is two days away. Stunt Show comes last
        // because it starts at +10, after the two events that start now.
        assertEquals(listOf("Craft Fair", "Parade", "Stunt Show"), today.map { it.title })
        val trending = viewModel.trendingEvent2LiveData.awaitValue()!!
        // The raw trending list keeps the server's order, while convertToDisplayData puts Craft
        // Fair, which starts now, before Concert, which starts in two days.
        assertEquals(listOf("Concert", "Craft Fair"), trending.map { it.title })
        assertEquals(listOf("Craft Fair", "Concert"), trending.convertToDisplayData().map { it.title })
    }

    @Test
    fun listFetchedWithinTheHourIsReadFromTheCache() {
        serveList("EV_CACHE")
        startEventsModule("EV_CACHE", TestEventsHost(zone, emptyList()))
        Events2ViewModel().eventsListLiveData.awaitValue()
        Thread.sleep(500) // the cache is written in the background
        // With the file gone, a second fetch from the server could not return the four events, so
        // they can only come from the cache.
        File(data, "events/venues/EV_CACHE/events.json").delete()

        Events2Repository.onVenueChanged()
        ShadowLooper.idleMainLooper()
        val again = Events2ViewModel().eventsListLiveData.awaitValue()

        assertEquals(4, again?.size)
        // Exactly one GET shows that the reload triggered by onVenueChanged never reached the
        // server.
        assertEquals(1, server.log.count { it.startsWith("GET /events/venues/EV_CACHE/events") })
    }
}
