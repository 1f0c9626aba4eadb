/*
 * Checks that the tickets view model lists what the stub tickets server returns, falls back to the
 * stored copy once the server is gone, and reports an error when the server refuses and nothing is
 * stored. setUp writes a fixture file that the stub server serves from the temporary folder,
 * builds an in-memory database and a Retrofit service, and hands both to the process-wide ticket
 * config before initializing the module. Each test then creates a view model, reads its tickets
 * and polls its LiveData with await.
 */
package io.te2.tickets

import android.os.Looper
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.renvodex.te2.core.db.AppDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.te2.tickets.config.TicketServerConfig
import io.te2.tickets.remote.TicketsService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import stubserver.StubServer
import stubserver.ticketsRoutes
import java.io.File
import java.util.Date

/** The tickets card's list, from the tickets server with the database as fallback. */
@RunWith(RobolectricTestRunner::class)
class TicketsViewModelTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: StubServer

    /**
     * Builds one ticket's JSON. With product false the productDetails object is left out, so that
     * ticket carries no product.
     */
    private fun ticket(id: String, state: String, product: Boolean = true) =
        """{"ticketId":"$id","customerId":"guest-1","venueId":"TE2_PARK","ticketState":"$state","barcode":"B$id","orderId":"O1",""" +
            (if (product) """"productDetails":{"id":"P","displayName":"Day $id","ticketType":"ADMISSION","images":[]},""" else "") +
            """"purchaseDate":"2026-12-01 10:00:00","redemptionUrl":""}"""

    @Before
    fun setUp() {
        File(tmp.root, "app").mkdirs()
        // Four tickets, one per case: A is active with a product, E is expired, R is revoked and N
        // is active without a product. The first test expects only A to survive.
        File(tmp.root, "app/tickets.json").writeText(
            """{"tickets":[${ticket("A", "ACTIVE")},${ticket("E", "EXPIRED")},${ticket("R", "REVOKED")},${ticket("N", "ACTIVE", false)}]}""")
        server = StubServer(tmp.root).apply { ticketsRoutes() }.start()
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
        // Moshi consults adapters in the order they are added, so the explicit Date adapter wins
        // over the reflective Kotlin factory. nullSafe lets a null date through.
        val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()).add(KotlinJsonAdapterFactory()).build()
        // The /app/ path matches the app folder that the fixture is written into under the
        // server's root, so GET /app/tickets is answered from that folder.
        val service = Retrofit.Builder().baseUrl("http://127.0.0.1:8765/app/")
            .addConverterFactory(MoshiConverterFactory.create(moshi)).build().create(TicketsService::class.java)
        val serverConfig = TicketServerConfig.getInstance("te2-refapp", db, service, false)
        // The config and repository are process singletons: point them at this test's database.
        serverConfig.appDatabase = db
        serverConfig.ticketsService = service
        // These ids equal the fixture's venueId and customerId. initialize comes last so that it
        // sees them and the reassigned database and service.
        TicketsConfig.venueId = "TE2_PARK"
        TicketsConfig.customerUuId = "guest-1"
        TicketsModule.initialize(TicketsConfig, serverConfig)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls up to 250 times. Each try runs the main looper's queued tasks and then reads, with a
     * 20 ms sleep between tries, which comes to about five seconds. It returns null on timeout, so
     * the assertion that follows fails.
     */
    private fun <T> await(read: () -> T?): T? {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun listsTheServersTicketsWithoutExcludedStatesOrProductlessOnes() {
        val viewModel = TicketsViewModel()
        // The value is discarded. The read is made for its effect, and the result is then awaited
        // on ticketsListLiveData.
        viewModel.tickets
        val tickets = await { viewModel.ticketsListLiveData.value }
        assertEquals(listOf("A"), tickets?.map { it.ticketId })
        assertEquals("Day A", tickets?.first()?.productDetails?.displayName)
    }

    @Test
    fun whenTheServerIsDownTheCachedTicketsAreShown() {
        val first = TicketsViewModel()
        first.tickets
        // Waiting for the first list lets its load finish before the server goes away.
        await { first.ticketsListLiveData.value }
        server.stop()

        val second = TicketsViewModel()
        second.tickets
        assertEquals(listOf("A"), await { second.ticketsListLiveData.value }?.map { it.ticketId })
    }

    @Test
    fun aRefusedListWithNothingCachedShowsTheErrorPanel() {
        server.stop()
        // The replacement answers the ticket list with status 500. Because it is now stored in the
        // server field, tearDown stops it.
        server = StubServer(tmp.root).apply { route("GET", "/app/tickets") { StubServer.Reply(500, "{}") } }.start()
        // This id differs from every fixture customerId.
        TicketsConfig.customerUuId = "nobody"
        val viewModel = TicketsViewModel()
        viewModel.tickets
        assertNotNull(await { viewModel.ticketsLoadingErrorLiveData.value })
    }
}
