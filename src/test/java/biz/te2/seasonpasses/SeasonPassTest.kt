/*
 * Tests SeasonPassModule without screens. The stub server serves one pass under its quick code.
 * The module's save, list and duplicate checks run in a background coroutine while the test thread
 * keeps the main looper running. The single test walks one sequence: save, list, read the stored
 * row, save again, and save an unknown code. Each step depends on the rows the previous steps
 * left.
 */
package biz.te2.seasonpasses

import android.os.Looper
import biz.te2.seasonpasses.custom.SeasonPassAnalyticsListener
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.model.enums.SeasonType
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.exceptions.AlreadyInDatabaseException
import kotlinx.coroutines.Dispatchers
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
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * A pass added by its quick code through SeasonPassModule (RetrofitManager against the server
 * stand-in, SeasonPassDAO into the DBFlow database) and then listed; with the module's own checks:
 * the same pass twice, an unknown code.
 */
@RunWith(RobolectricTestRunner::class)
class SeasonPassTest {
    /**
     * Stub server files live under this folder, which the rule removes after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startStubServer(folder.root)
        FlowManager.init(FlowConfig.Builder(app).build())
        SeasonPassModule.initModule(app, "TE2_PARK",
                SeasonPassModuleConfig("http://127.0.0.1:8765/app/", "refapp", "refapp", "TE2_PARK", "user-1"),
                object : SeasonPassAnalyticsListener {
                    override fun seasonPassAddPassesSuccessfully(seasonPass: SeasonPass?) = Unit
                    override fun seasonPassViewPassDetails(seasonPass: SeasonPass?) = Unit
                    override fun seasonPassDeletePass(seasonPass: SeasonPass?) = Unit
                    override fun seasonPassAddPassesViewed() = Unit
                    override fun seasonPassSendErrorEvent(s: String) = Unit
                    override fun seasonPassSendScreenHit(s: String) = Unit
                })
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Runs [block] off the main thread, running the main looper (Task, Retrofit and DBFlow callbacks) until it ends. */
    private fun <T> complete(block: suspend () -> T): Result<T> {
        // runCatching turns a thrown exception into a failed Result, so callers can read either
        // the value or the exception. Running on IO leaves the test thread free to idle the
        // looper.
        val job = GlobalScope.async(Dispatchers.IO) { runCatching { block() } }
        val deadline = System.currentTimeMillis() + 20_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            // Without idling, main-thread callbacks that the block waits for would never run, and
            // the loop would spin until the deadline.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // getCompleted throws if the job is still running when the 20 s deadline ends the loop.
        @Suppress("EXPERIMENTAL_API_USAGE")
        return job.getCompleted()
    }

    @Test
    fun passAddedByCodeIsStoredAndListedOnceAndAnUnknownCodeIsRefused() {
        server.write("app/venues/TE2_PARK/season-passes/Q-100", """{"passDescription":"Gold Season Pass",
            "seasonPassType":"gold","visitCount":2,"expirationDate":"2027-10-31T00:00:00.000Z",
            "barcode":{"data":"SP-5551"},"customer":{"firstName":"Ann","lastName":"Lee"}}""")
        val module = SeasonPassModule.getInstance()

        // getOrThrow rethrows a failure, so the test fails with the module's own exception.
        val saved = complete { module.saveSeasonPassByQuickCode("Q-100") }.getOrThrow()
        assertEquals("SP-5551", saved.barcodeNumber)
        assertEquals("Ann", saved.customerFirstName)

        // seasonPasses is a Task, polled on the IO thread while complete keeps the main looper
        // running.
        val listed = complete { module.seasonPasses.let { task ->
            while (!task.isComplete) Thread.sleep(10)
            task.result
        } }.getOrThrow()
        // The list equals a one-element list of the saved pass, so it holds exactly that pass.
        assertEquals(listOf(saved), listed)
        val stored = SQLite.select().from(SeasonPass::class.java).querySingle()!!
        // The JSON's seasonPassType "gold" is stored as SeasonType.GOLD.
        assertEquals(SeasonType.GOLD, stored.seasonType)
        assertEquals("Lee", stored.customer.lastName)

        // A second save of the same code fails with AlreadyInDatabaseException instead of adding a
        // row.
        val again = complete { module.saveSeasonPassByQuickCode("Q-100") }.exceptionOrNull()
        assertTrue(again is AlreadyInDatabaseException)

        val unknown = complete { module.saveSeasonPassByQuickCode("NO-SUCH-CODE") }.exceptionOrNull()
        // A code the server has no file for comes back as the app's unknown-problem string.
        assertEquals(app.getString(R.string.error_unknown_problem), unknown?.message)
        // After the two refused saves, the list still holds one pass.
        assertEquals(1, complete { module.seasonPasses.let { t -> while (!t.isComplete) Thread.sleep(10); t.result } }.getOrThrow().size)
    }
}
