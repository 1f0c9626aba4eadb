/*
 * Tests how InfoDataProvider builds the info categories and caches the module set. Each test
 * starts a server over a temporary directory and routes the module-set request to a fixed reply.
 * That reply's Cache-Control max-age is read from maxAge. Provider calls run through offMain,
 * which runs suspend work on the IO dispatcher while draining the main looper, because the cache
 * is written on the main thread. Counting module requests in server.log tells a cache hit from a
 * new fetch.
 */
package com.renvodex.android.te2.infos

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider
import com.renvodex.android.te2.infos.dataprovider.InfoModuleConfig
import com.renvodex.android.te2.infos.dataprovider.InfoModuleInteractor
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.InfoCategory
import com.renvodex.te2.core.model.InfoLinkData
import com.renvodex.te2.core.model.WebLink
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.BaseModuleConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.nio.file.Files

/**
 * The info list's categories as InfoDataProvider builds them from the venue's module set,
 * kept for as long as the response's Cache-Control allows.
 */
@RunWith(RobolectricTestRunner::class)
class InfoModulesCacheTest {
    private lateinit var server: StubServer
    private lateinit var data: File
    /**
     * The route lambda reads this at each request, so a test must change it before the first fetch
     * for it to apply.
     */
    private var maxAge = 600

    /**
     * Gives fixed answers for the push token and venue lookups.
     */
    private val interactor = object : InfoModuleInteractor {
        override fun fetchPushToken(): Task<String?> = Tasks.forResult("token")
        override suspend fun fetchVenueInfo(): Venue? = Venue("TE2_PARK")
        override suspend fun fetchVenueInfo(venueId: String): Venue? = Venue(venueId)
    }

    @Before
    fun setUp() {
        data = Files.createTempDirectory("info").toFile()
        server = startStubServer(data)
        server.route("GET", "/app/venues/TE2_PARK/modules/1") {
            // The separator entry becomes the category "Park", and the entry after it becomes that
            // category's link, as the first test asserts.
            StubServer.Reply(200, """[{"id":"separator","label":"Park"},{"id":"info_about","label":"About the app"}]""",
                    mapOf("Cache-Control" to "max-age=$maxAge"))
        }
    }

    @After
    fun tearDown() {
        server.stop()
        data.deleteRecursively()
    }

    private fun provider(): InfoDataProvider {
        val app = RuntimeEnvironment.getApplication()
        return InfoDataProvider(InfoModuleConfig(BaseModuleConfig(app, CacheConfiguration(true, false),
                baseUrl = "http://127.0.0.1:8765/app/", username = "refapp", password = "refapp",
                venueId = "TE2_PARK"), interactor).apply { defaultModuleSetId = "1" })
    }

    /** Runs fetchCategories off the main thread while the main looper delivers the cache's tasks. */
    private fun InfoDataProvider.categories(): List<InfoCategory>? = offMain { fetchCategories() }

    private fun <T> offMain(block: suspend () -> T): T {
        // The work runs on IO so this thread stays free to drain the Robolectric main looper,
        // which runs only when it is idled.
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        while (!result.isCompleted) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // About 200 ms of further draining after completion gives the main-thread continuation
        // time to write the cache before the next call reads it.
        repeat(20) {
            // The module cache is written by a continuation on the main thread.
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // getCompleted rethrows the block's exception if the call failed.
        return result.getCompleted()
    }

    private fun moduleRequests() = server.log.count { it.startsWith("GET /app/venues/TE2_PARK/modules/1") }

    @Test
    fun categoriesComeFromTheModulesAndAreKeptForTheResponsesMaxAge() {
        val provider = provider()
        val categories = provider.categories()!!
        assertEquals(listOf("Park"), categories.map { it.name })
        assertEquals(listOf("About the app"), categories[0].infoLinkData.map { it.label })

        // A second call within max-age=600 seconds is answered from the cache, so the server sees
        // one request.
        assertEquals(listOf("Park"), provider.categories()!!.map { it.name })
        assertEquals(1, moduleRequests())
    }

    @Test
    fun aResponseWithoutMaxAgeIsFetchedAgain() {
        // With max-age=0 nothing is kept, so two calls make two requests.
        maxAge = 0
        val provider = provider()
        provider.categories()
        provider.categories()
        assertEquals(2, moduleRequests())
    }

    @Test
    fun aCachedWebLinkIsReadBackAsAWebLink() {
        val app = RuntimeEnvironment.getApplication()
        // This provider is built with a different CacheConfiguration and no defaultModuleSetId,
        // and it is used only for link details.
        val provider = InfoDataProvider(InfoModuleConfig(BaseModuleConfig(app,
                CacheConfiguration(false, true, mapOf("info_links" to 3_600_000L)),
                baseUrl = "http://127.0.0.1:8765/app/", username = "refapp", password = "refapp", venueId = "TE2_PARK"), interactor))
        val tickets = InfoLinkData("info_web_tickets", "Tickets", "https://park.example/tickets")
        fun open() = offMain { provider.fetchLinkDetails(tickets) }

        open()
        // The first call fetches and stores the link, and the second reads it back; the test
        // checks that the stored entry keeps its WebLink type and url.
        val again = open()

        assertTrue(again is WebLink)
        assertEquals("https://park.example/tickets", (again as WebLink).url)
    }
}
