/*
 * Checks venue loading through VenueDataManager and VenueCache against a StubServer that serves
 * venue JSON from a temporary folder. A first manager fetches the venue and caches it. A second
 * manager, built afresh on the same config, must read the cache even after the server's copy
 * changes. An unknown id yields null after a single request.
 */
package com.renvodex.android.te2.venue

import android.app.Application
import android.os.AsyncTask
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.network.BaseModuleConfig
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import stubserver.coreRoutes

/**
 * A venue by id from the app server, then (after a restart) from the file cache, and an unknown venue
 * as null, through VenueDataManager and VenueCache as VenueModule joins them.
 */
@RunWith(RobolectricTestRunner::class)
class VenueDataTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Caching is enabled with a venue entry of TimeUnit.HOURS.toMillis(1), that is 3,600,000 ms,
     * so the second read falls well within it.
     */
    private val config = VenueModuleConfig(BaseModuleConfig(application,
            CacheConfiguration(true, true, mapOf("venue" to TimeUnit.HOURS.toMillis(1))),
            appId = "te2-refapp", baseUrl = "http://127.0.0.1:8765/app/", appUserId = "user-1",
            username = "refapp", password = "refapp", venueId = "TE2_PARK"))

    @Before
    fun setUp() {
        // The file app/venues/TE2_PARK.json is the venue that the core routes serve for GET
        // /app/venues/TE2_PARK.
        folder.newFolder("app", "venues")
        folder.newFile("app/venues/TE2_PARK.json")
                .writeText("""{"id":"TE2_PARK","name":"TE2 Park","timeZone":"America/New_York","gmtOffset":-5}""")
        server = StubServer(folder.root).apply { coreRoutes() }.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun venueComesFromTheServerThenFromTheCache() = runBlocking {
        // The !! fails the test right here if the venue came back null.
        val venue = newDataManager().requestVenueById("TE2_PARK")!!
        assertEquals("TE2 Park", venue.name)
        assertEquals("America/New_York", venue.timeZone)
        assertEquals(-5, venue.gmtOffset)
        // VenueCache writes on AsyncTask's serial executor: a task queued after it runs once it is done.
        FutureTask<Unit> {}.also { AsyncTask.SERIAL_EXECUTOR.execute(it) }.get(10, TimeUnit.SECONDS)
        // The server's copy changes, so a later read that still shows the old name must have come
        // from the cache.
        server.write("app/venues/TE2_PARK", """{"id":"TE2_PARK","name":"Renamed","timeZone":"UTC"}""")

        val cached = newDataManager().requestVenueById("TE2_PARK")!!
        assertEquals("TE2 Park", cached.name)
        // Across both managers the server saw exactly one fetch of this venue.
        assertEquals(1, server.log.count { it.startsWith("GET /app/venues/TE2_PARK") })
    }

    @Test
    fun unknownVenueIsNull() = runBlocking {
        assertNull(newDataManager().requestVenueById("NO_SUCH_PARK"))
        // The manager made exactly this one request and nothing more before returning null.
        assertEquals(listOf("GET /app/venues/NO_SUCH_PARK"), server.log)
    }

    /** As after an app restart: nothing in memory, the same cache folder. */
    private fun newDataManager() = VenueDataManager(application, config, VenueCache(application, config))
}
