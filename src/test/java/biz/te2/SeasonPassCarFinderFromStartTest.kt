/*
 * Robolectric tests that start the reference app through AppStart against a stub server shared by
 * the class, then drive season passes and the car finder through real views. The season-pass tests
 * set the module up by hand on the started shell, empty the pass tables and reach the passes
 * screen through the plugin listener and AppStart.follow; the car finder test goes through the
 * bottom navigation. Each step waits with idleMainUntil for what it needs, and checks read the
 * database, the server log, the map and the started intent.
 */
package biz.te2

import android.app.Activity
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.activities.SeasonPassDetailsActivity
import biz.te2.seasonpasses.activities.SeasonPassesActivity
import biz.te2.seasonpasses.model.Barcode
import biz.te2.seasonpasses.model.Customer
import biz.te2.seasonpasses.model.SeasonPass
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.suspending
import io.te2.defaults.services.AppUserIdSharedPrefs
import io.te2.refapp.AppStart
import io.te2.refapp.ProcessEndsAfterEachTest
import io.te2.refapp.CedarFairPluginListener
import io.te2.refapp.NavigationActivity
import io.te2.refapp.R
import io.te2.refapp.RefApplication
import io.te2.refapp.SeasonPassSetup
import io.te2.refapp.user.CarfinderUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Season passes and the car finder from the start. The season passes open as the season-pass client's "My Tools"
 * card opens them (its setup from RefApplication/NavigationActivity, then CedarFairPluginListener ->
 * NavigationActivity.showSeasonPass); the car finder from the Me tab's "Find My Car".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class SeasonPassCarFinderFromStartTest : ProcessEndsAfterEachTest() {

    /** The started shell with the season pass module set up as for the client that has it, and no pass stored. */
    private fun startWithSeasonPasses(): NavigationActivity {
        // The cast fails the test if the app starts on another screen.
        val activity = AppStart.startApp() as NavigationActivity
        val app = activity.application as RefApplication
        // The module is set up with the app's own config, analytics and stored app user ID before
        // venue data is fetched.
        SeasonPassSetup.setup(app, app.defaultsModuleConfig, app.googleAnalytics, AppUserIdSharedPrefs.getAppUserId())
        SeasonPassModule.getInstance().retrieveVenueData()
        // Barcode and Customer name their database, which opens it; SeasonPass (no @Table) then joins it.
        listOf(Barcode::class.java, Customer::class.java, SeasonPass::class.java).forEach { Delete.table(it) }
        return activity
    }

    /** The season pass card's tap: the passes screen the shell starts. */
    private fun openSeasonPasses(activity: NavigationActivity): SeasonPassesActivity {
        CedarFairPluginListener().onSelection(null)
        // The cast fails if follow returns anything but the passes screen.
        return AppStart.follow(activity) as SeasonPassesActivity
    }

    /**
     * Matches by substring, so a shown text only has to contain the given one.
     */
    private fun Activity.shown(text: String) = AppStart.visibleTexts(this).any { it.contains(text) }

    /** With no pass the screen asks for a code; the quick code adds the server's pass to the database. */
    @Test
    fun seasonPassAddedByQuickCode() {
        val passes = openSeasonPasses(startWithSeasonPasses())
        // The safe call lets the wait keep polling while the field does not exist yet.
        idleMainUntil { passes.findViewById<EditText>(biz.te2.seasonpasses.R.id.code)?.isShown == true }
        passes.findViewById<EditText>(biz.te2.seasonpasses.R.id.code).run {
            setText("Q-100")
            // Done submits the code as the keyboard's Done key would.
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        idleMainUntil { passes.shown("Your pass was added") }

        assertTrue(AppStart.visibleTexts(passes).toString(), passes.shown("Your pass was added"))
        // The quick code travels as a path segment under venue TE2_PARK.
        assertTrue(server.log.contains("GET /app/venues/TE2_PARK/season-passes/Q-100"))
        // querySingle gives null with no row, so !! fails when nothing was stored; the stored
        // barcode SP-5551 differs from the code typed.
        assertEquals("SP-5551", SQLite.select().from(SeasonPass::class.java).querySingle()!!.barcode.data)
    }

    /** A stored pass is listed; its details show the member and pass type, and Delete removes it. */
    @Test
    fun seasonPassDetailsShowAndDeleteThePass() {
        val activity = startWithSeasonPasses()
        // The pass is saved before the screen opens, so the list shows it without typing a code.
        suspending { SeasonPassModule.getInstance().saveSeasonPassByQuickCode("Q-100") }
        val passes = openSeasonPasses(activity)
        val list = passes.findViewById<LinearLayout>(biz.te2.seasonpasses.R.id.season_passes_list)
        // One child: the tables were emptied at start, so only this pass is listed.
        idleMainUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val details = AppStart.follow(passes) as SeasonPassDetailsActivity
        idleMainUntil { details.shown("Ann Lee") }

        assertTrue(AppStart.visibleTexts(details).toString(), details.shown("Ann Lee") && details.shown("Gold Pass"))
        // Delete opens a confirmation dialog, whose positive button is pressed next.
        details.findViewById<View>(biz.te2.seasonpasses.R.id.delete_season_pass).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The details screen finishing marks the delete as done before the table is checked.
        idleMainUntil { details.isFinishing }
        assertTrue(SQLite.select().from(SeasonPass::class.java).queryList().isEmpty())
    }

    /**
     * Me tab, "Find My Car", then "Save My Location" with a GPS fix: the spot is stored and shown (the car's
     * marker on the map, "saved"); a tap on the marker offers walking directions to it.
     */
    @Test
    fun findMyCarSavesTheSpotAndGivesDirections() {
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // GPS is turned on before the app starts, and the fix is pushed later through the same
        // shadow.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = AppStart.startApp() as NavigationActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_user
        idleMainUntil { AppStart.visibleTexts(activity).contains("Find My Car") }
        // findViewsWithText collects views showing the text; first throws if none is found.
        var row = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Find My Car", View.FIND_VIEWS_WITH_TEXT) }.first()
        // Climbs from the label to the list row, the direct child of the RecyclerView, and clicks
        // that.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        val save = activity.getString(biz.te2.carfinder.R.string.save_my_location)
        idleMainUntil { activity.shown(save) }
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 28.41
            longitude = -81.58
            // The fix's time is set to now rather than left at 0.
            time = System.currentTimeMillis()
        })
        AppStart.tap(activity, save)
        val saved = activity.getString(biz.te2.carfinder.R.string.your_vehicle_location_has_been_saved)
        idleMainUntil { activity.shown(saved) }

        assertTrue(activity.shown(saved) && CarfinderUtils.hasCarLocation(activity))
        var map: GoogleMap? = null
        // map is read right after getMapAsync, so this relies on the callback running at once;
        // otherwise map!! throws.
        activity.findViewById<MapView>(biz.te2.carfinder.R.id.map_car_finder).getMapAsync { map = it }
        // single fails with no marker or more than one.
        val marker = map!!.markers.single()
        assertEquals(LatLng(28.41, -81.58), marker.position)
        // The marker tap brings up the directions button clicked next.
        map!!.click(marker)
        activity.findViewById<View>(biz.te2.carfinder.R.id.button_directions).performClick()
        // The intent the directions button started; its data URI holds the target.
        val directions = shadowOf(activity).nextStartedActivity.data!!
        // The q parameter must carry the same 28.41 and -81.58 the fix gave.
        assertEquals("google.navigation" to "28.41,-81.58", directions.scheme to directions.getQueryParameter("q"))
    }

    companion object {
        /**
         * One stub server for the whole class, started before the first test and stopped after the
         * last; its log is checked in the quick code test.
         */
        lateinit var server: stubserver.StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppStart.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
