/*
 * Runs the ticket validation and add-ticket view models against a stub server seeded with one held
 * ticket and one order. setUp writes the two fixture files, starts the server with the ticket
 * routes, and points the process-wide ticket config at a fresh in-memory database and a Retrofit
 * service before initializing the module. Each call is driven with runBlocking, and then idle
 * delivers what the view model posted to the main looper before its LiveData is read.
 */
package io.te2.tickets

import android.os.Looper
import androidx.room.Room
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.db.AppDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.te2.tickets.addTickets.AddTicketViewModel
import io.te2.tickets.config.TicketServerConfig
import io.te2.tickets.remote.TicketsService
import io.te2.tickets.validation.ValidateTicketViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import stubserver.StubServer
import stubserver.ticketsRoutes
import java.io.File
import java.util.Date

/** Validating a fast-track ticket and the legacy add-a-ticket flow, against the tickets server. */
@RunWith(RobolectricTestRunner::class)
class ValidateTicketTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        File(tmp.root, "app").mkdirs()
        // B-100 is the barcode that the first test validates as held.
        File(tmp.root, "app/tickets.json").writeText(
            """{"tickets":[{"ticketId":"T1","customerId":"guest-1","venueId":"TE2_PARK","ticketState":"ACTIVE","barcode":"B-100"}]}""")
        // The order pairs ORD-7 with one email and one ticket, T7. The legacy flow must match both
        // the order id and the email.
        File(tmp.root, "app/ticket_orders.json").writeText(
            """[{"orderId":"ORD-7","email":"sam@example.com","tickets":[{"ticketId":"T7","venueId":"TE2_PARK","ticketState":"ACTIVE","barcode":"B-700"}]}]""")
        server = startStubServer(tmp.root).apply { ticketsRoutes() }
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
        val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()).add(KotlinJsonAdapterFactory()).build()
        val service = Retrofit.Builder().baseUrl("http://127.0.0.1:8765/app/")
            .addConverterFactory(MoshiConverterFactory.create(moshi)).build().create(TicketsService::class.java)
        val serverConfig = TicketServerConfig.getInstance("te2-refapp", db, service, false)
        serverConfig.appDatabase = db
        serverConfig.ticketsService = service
        TicketsConfig.venueId = "TE2_PARK"
        TicketsConfig.customerUuId = "guest-1"
        TicketsModule.initialize(TicketsConfig, serverConfig)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Robolectric keeps the main looper paused, so LiveData values posted from elsewhere only land
     * after this call runs the queued tasks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aHeldBarcodeValidatesAndAnUnknownOneGivesTheServersCode() {
        val viewModel = ValidateTicketViewModel(RuntimeEnvironment.getApplication())
        // B-100 matches the fixture ticket, so a success event arrives and no error code is set.
        runBlocking { viewModel.validateTicket("B-100") }
        idle()
        assertNotNull(viewModel.onValidationSuccess.value?.contentIfNotHandled)
        assertNull(viewModel.receivedErrorCode.value)

        // B-999 is in no fixture. The server's 404 is passed on as receivedErrorCode, and
        // isLoading ends false after the failure.
        runBlocking { viewModel.validateTicket("B-999") }
        idle()
        assertEquals(404, viewModel.receivedErrorCode.value)
        assertEquals(false, viewModel.isLoading.value)
    }

    @Test
    fun anEmptyCodeSendsNothing() {
        val viewModel = ValidateTicketViewModel(RuntimeEnvironment.getApplication())
        // An empty code leaves both the success and the error LiveData unset, which the test takes
        // as no request being made.
        runBlocking { viewModel.validateTicket("") }
        idle()
        assertNull(viewModel.receivedErrorCode.value)
        assertNull(viewModel.onValidationSuccess.value)
    }

    @Test
    fun theLegacyFlowAddsAKnownOrderOnly() {
        val viewModel = AddTicketViewModel(RuntimeEnvironment.getApplication())
        // The same order with a different email is refused. The matching pair returns true, and
        // the server's stored ticket list then holds T7.
        assertFalse(runBlocking { viewModel.addTicket("ORD-7", "other@example.com") })
        assertTrue(runBlocking { viewModel.addTicket("ORD-7", "sam@example.com") })
        // read returns the stored body for that path, so the order's ticket must have been written
        // into the server's ticket data.
        assertTrue(server.read("app/tickets")!!.contains("\"T7\""))
    }
}
