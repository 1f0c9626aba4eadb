/*
 * Runs the season pass screens in Robolectric against a stub server and the DBFlow database. setUp
 * writes the venue's messages and one pass under two paths, initialises DBFlow and
 * SeasonPassModule, and waits until the venue texts are loaded, since the screens show those
 * texts. Tests drive the add fragment of SeasonPassesActivity by typing a quick code and pressing
 * done. They find shown texts by walking the visible view tree and check both the screen text and
 * the stored rows. Pass, barcode and customer rows are deleted before and after each test, so
 * counts such as single() start from zero.
 */
package biz.te2.seasonpasses

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import biz.te2.seasonpasses.activities.SeasonPassDetailsActivity
import biz.te2.seasonpasses.activities.SeasonPassesActivity
import biz.te2.seasonpasses.custom.SeasonPassAnalyticsListener
import biz.te2.seasonpasses.fragments.AddSeasonPassesFragment
import biz.te2.seasonpasses.model.Barcode
import biz.te2.seasonpasses.model.Customer
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.model.VenueMessage
import biz.te2.seasonpasses.network.AppResources
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.startStubServer
import com.renvodex.android.te2.suspending
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * Season passes on their screens: a pass added by its quick code in SeasonPassesActivity's
 * AddSeasonPassesFragment (server stand-in, then the DBFlow database), shown and deleted in
 * SeasonPassDetailsActivity; and the add screen's error and duplicate branches.
 */
@RunWith(RobolectricTestRunner::class)
class SeasonPassScreensTest {
    /**
     * The stub server serves the files written under this folder, and the rule deletes the folder
     * after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Passes reported to the analytics delete callback, in order; the delete test expects exactly
     * one entry.
     */
    private val deleted = mutableListOf<SeasonPass?>()

    @Before
    fun setUp() {
        server = startStubServer(folder.root)
        // The message keys map to the texts the assertions look for; details maps the pass type's
        // display name key to the label the details screen shows.
        server.write("app/venues/TE2_PARK/season-pass-info", """{"venue":{"id":"TE2_PARK",
            "messages":{"INSTRUCTION_ADD_PASS_SUCCESSFULLY_ADDED":"Pass added","INSTRUCTION_ADD_PASS_ERROR_ADDING":"No pass has this code",
              "TEXT_PASS_ALREADY_ADDED":"This pass is already added","TEXT_PASS_DETAILS_DELETE_YES":"Delete"},
            "details":[{"id":"PASS_TYPE_DISPLAY_NAME_GOLD","label":"Gold Pass"}]}}""")
        val pass = """{"passDescription":"Gold Season Pass",
            "seasonPassType":"gold","visitCount":2,"expirationDate":"2027-10-31T00:00:00.000Z",
            "barcode":{"data":"SP-5551"},"customer":{"firstName":"Ann","lastName":"Lee"}}"""
        // By its quick code when added, by its barcode when the list refreshes its visits.
        server.write("app/venues/TE2_PARK/season-passes/Q-100", pass)
        server.write("app/venues/TE2_PARK/season-passes/SP-5551", pass)
        // DBFlow must be initialised before clearPasses or any query touches the tables.
        FlowManager.init(FlowConfig.Builder(app).build())
        clearPasses()
        // Points the module at the local stub server for venue TE2_PARK; of the analytics
        // callbacks, only the delete callback records anything.
        SeasonPassModule.initModule(app, "TE2_PARK",
                SeasonPassModuleConfig("http://127.0.0.1:8765/app/", "refapp", "refapp", "TE2_PARK", "user-1"),
                object : SeasonPassAnalyticsListener {
                    override fun seasonPassAddPassesSuccessfully(seasonPass: SeasonPass?) = Unit
                    override fun seasonPassViewPassDetails(seasonPass: SeasonPass?) = Unit
                    override fun seasonPassDeletePass(seasonPass: SeasonPass?) { deleted += seasonPass }
                    override fun seasonPassAddPassesViewed() = Unit
                    override fun seasonPassSendErrorEvent(s: String) = Unit
                    override fun seasonPassSendScreenHit(s: String) = Unit
                })
        SeasonPassModule.getInstance().retrieveVenueData()
        // Venue data loads asynchronously with callbacks on the main thread. Waiting for the
        // delete button's text makes sure the messages are present before any screen reads them.
        idleMainUntil { AppResources.getString(VenueMessage.Key.TEXT_PASS_DETAILS_DELETE_YES).isNotEmpty() }
    }

    @After
    fun tearDown() {
        // Runs before the server stops, so rows saved during a test never reach the next one.
        clearPasses()
        server.stop()
    }

    /** The stand-in database outlives a test in this JVM: no test leaves passes behind. */
    private fun clearPasses() {
        // Each model class is its own table, so all three are cleared to leave no orphan barcode
        // or customer rows.
        listOf(SeasonPass::class.java, Barcode::class.java, Customer::class.java).forEach { Delete.table(it) }
    }

    private fun storedPasses() = SQLite.select().from(SeasonPass::class.java).queryList()

    /** Opens the passes screen; with no passes stored it shows the add screen. */
    private fun openAddScreen(): Pair<SeasonPassesActivity, AddSeasonPassesFragment> {
        // setup() runs create, start and resume, but the fragment appears later, so the looper is
        // idled until the container holds one.
        val activity = Robolectric.buildActivity(SeasonPassesActivity::class.java).setup().get()
        idleMainUntil { activity.supportFragmentManager.findFragmentById(R.id.season_passes_container) != null }
        return activity to activity.supportFragmentManager.findFragmentById(R.id.season_passes_container) as AddSeasonPassesFragment
    }

    private fun AddSeasonPassesFragment.enterCode(quickCode: String) {
        code.setText(quickCode)
        // Submits the code by firing the done action on the field, the way the keyboard's done key
        // would.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /** The text of the shown view with [id] (the add screen's layouts reuse ids). */
    private fun AddSeasonPassesFragment.shownText(id: Int): String? = shownText(requireView(), id)

    /**
     * Depth-first search that returns null for any view not shown, cutting off whole hidden
     * subtrees, and yields the first shown TextView with the id. For example, if the error layout
     * is hidden, its R.id.text gives null and the search moves on to the next child.
     */
    private fun shownText(view: View, id: Int): String? = when {
        !view.isShown -> null
        view.id == id && view is TextView -> view.text.toString()
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shownText(view.getChildAt(it), id) }
        else -> null
    }

    @Test
    fun passAddedByQuickCodeIsStoredAndListed() {
        val (activity, fragment) = openAddScreen()
        fragment.enterCode("Q-100")
        // The fetch and the save finish off the main thread, so the test waits for the success
        // text to appear.
        idleMainUntil { fragment.shownText(R.id.success_text) != null }

        assertEquals("Pass added", fragment.shownText(R.id.success_text))
        // single() fails on zero rows or on several, so this also checks that only one pass was
        // stored.
        val stored = storedPasses().single()
        assertEquals("SP-5551", stored.barcode.data)
        assertEquals("Ann", stored.customer.firstName)

        // The add screen opened for an empty list closes the passes screen; opened again, it lists the pass.
        activity.onBackPressed()
        // Back from the add screen finishes the activity, so a fresh SeasonPassesActivity is built
        // to see the list.
        assertTrue(activity.isFinishing)
        val list = Robolectric.buildActivity(SeasonPassesActivity::class.java).setup().get()
                .findViewById<LinearLayout>(R.id.season_passes_list)
        // The list is filled asynchronously, with one row per stored pass.
        idleMainUntil { list.childCount == 1 }
        // The row text is the pass description and the member's name on two lines.
        assertEquals("Gold Season Pass\nAnn Lee", (list.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun unknownCodeShowsTheErrorAndASecondAddIsADuplicate() {
        val (_, fragment) = openAddScreen()
        fragment.enterCode("NO-SUCH-CODE")
        // An unknown code shows the venue's error message in the layout whose text view has id
        // text, and leaves the database empty.
        idleMainUntil { fragment.shownText(R.id.text) == "No pass has this code" }
        assertEquals("No pass has this code", fragment.shownText(R.id.text))
        assertTrue(storedPasses().isEmpty())

        fragment.enterCode("Q-100")
        idleMainUntil { fragment.shownText(R.id.success_text) != null }
        // The same code a second time is refused as a duplicate, so one row remains.
        fragment.enterCode("Q-100")
        idleMainUntil { fragment.shownText(R.id.text) == "This pass is already added" }
        assertEquals("This pass is already added", fragment.shownText(R.id.text))
        assertEquals(1, storedPasses().size)
    }

    @Test
    fun detailsShowTheStoredPassAndDeleteRemovesIt() {
        // Stores the pass through the module off the main thread, so the list has a row without
        // going through the add screen.
        suspending { SeasonPassModule.getInstance().saveSeasonPassByQuickCode("Q-100") }
        // The list opens the details of the tapped pass.
        val passes = Robolectric.buildActivity(SeasonPassesActivity::class.java).setup().get()
        val list = passes.findViewById<LinearLayout>(R.id.season_passes_list)
        idleMainUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // Robolectric records started intents rather than launching them; the intent is replayed
        // to build the details activity with its extras.
        val opened = shadowOf(passes).nextStartedActivity
        assertEquals(SeasonPassDetailsActivity::class.java.name, opened.component?.className)
        val activity = Robolectric.buildActivity(SeasonPassDetailsActivity::class.java, opened).setup().get()
        // The details are filled asynchronously; a non-empty member value marks them as loaded.
        idleMainUntil { activity.findViewById<TextView>(R.id.member_value)?.text?.isNotEmpty() == true }

        assertEquals("Ann Lee", activity.findViewById<TextView>(R.id.member_value).text.toString())
        assertEquals("Gold Pass", activity.findViewById<TextView>(R.id.pass_type).text.toString())
        assertEquals("SP-5551", activity.findViewById<TextView>(R.id.season_pass_barcode_text).text.toString())
        // The visit count from the pass JSON, shown as text.
        assertEquals("2", activity.findViewById<TextView>(R.id.year_visits).text.toString())

        activity.findViewById<View>(R.id.delete_season_pass).performClick()
        // Delete opens a confirmation dialog whose positive button carries the venue's delete
        // text.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming removes the row, finishes the details screen and hands the deleted pass to
        // the analytics callback.
        idleMainUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertTrue(storedPasses().isEmpty())
        assertEquals("SP-5551", deleted.single()?.barcode?.data)
    }
}
