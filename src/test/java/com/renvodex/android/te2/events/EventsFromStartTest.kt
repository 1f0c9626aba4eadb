/*
 * Starts the whole app through AppStart in Robolectric, taps the home's Events tile, and checks
 * lists, date picks, details and directions against a stub server started once for the class. Each
 * test begins with openEvents, which waits for the featured event, and ends the process through
 * AppStart. Events2Repository is an object that outlives each test's application. So before every
 * test, its preferences field is pointed at the current application's default preferences by
 * reflection. Server requests are checked through server.log, whose contents are printed when an
 * assertion fails.
 */
package com.renvodex.android.te2.events

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.renvodex.android.te2.events.events2.ChooseLocationActivity
import com.renvodex.android.te2.events.events2.Events2Repository
import io.te2.refapp.AppStart.findText
import com.renvodex.android.te2.idleMainUntil
import io.te2.refapp.AppStart.tap
import io.te2.refapp.AppStart.waitForText
import io.te2.refapp.AppStart
import io.te2.refapp.RefApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Events from the start: the home's Events tile opens the events module, whose data
 * (Events2Repository) comes from the events routes of the server stand-in (stubs/data/events).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class EventsFromStartTest {

    /**
     * Set by openEvents; endProcess reads it, so every test must call openEvents first.
     */
    private lateinit var activity: Activity

    /**
     * Events2Repository is an object, so it outlives the application of the test before; a new
     * process would read the fetch time from this start's preferences.
     */
    @Before
    fun freshProcess() {
        // Reflection is needed because the field is private; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Events2Repository::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }
                .set(Events2Repository, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
    }

    @After
    fun endProcess() = AppStart.endProcess(activity)

    /** The Events tile opens the list with the server's featured event. */
    private fun openEvents() {
        activity = AppStart.startApp()
        // The tile's label appears only once startup finishes, so the looper runs until the label
        // is found.
        idleMainUntil { findText(activity.window.decorView, "Events") != null }
        tap(activity, "Events")
        waitForText(activity, "Afternoon Parade")
    }

    @Test
    fun eventsTileShowsFeaturedAndTrendingEvents() {
        openEvents()
        // The tab at index 1 holds the trending list, where the fireworks event appears.
        activity.findViewById<TabLayout>(R.id.events_today_trending_tab_layout).getTabAt(1)!!.select()
        waitForText(activity, "Fireworks")
        // The log is the failure message, so a failure shows which requests were made.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /events/venues/TE2_PARK/events") })
    }

    /** A day the calendar picks past the cached week is asked of the server and its events listed. */
    @Test
    fun pickedDateListsThatDaysEvents() {
        // Ten days ahead lies outside the cached range, so picking that day forces a request.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }
        val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = iso.format(day.time)
        // A full-day schedule with a fixed -05:00 offset.
        val events = """{"events": [{"id": "ev-fair", "title": "Craft Fair", "description": "Local makers all day."}],
            "schedules": [{"eventId": "ev-fair", "start": "${date}T00:00:00-05:00", "end": "${date}T23:59:00-05:00", "isFullDay": true}]}"""
        // The request names the day in the venue's zone or the device's: both are served.
        server.write("events/venues/TE2_PARK/events/$date", events)
        // 86_400_000 ms is one day, so the same events are also served under the previous date.
        server.write("events/venues/TE2_PARK/events/" + iso.format(Date(day.timeInMillis - 86_400_000)), events)
        openEvents()
        pick(day)
        waitForText(activity, "Craft Fair")
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /events/venues/TE2_PARK/events/") })
        // two days on, the server has no events: the day's calendar picks it and its list shows the empty text
        day.add(Calendar.DAY_OF_MONTH, 2)
        // Both candidate paths get an empty list, so whichever date the request names, nothing
        // comes back.
        for (d in listOf(day.timeInMillis, day.timeInMillis - 86_400_000)) server.write("events/venues/TE2_PARK/events/" + iso.format(Date(d)), """{"events": [], "schedules": []}""")
        pick(day)
        waitForText(activity, "No events on this day")
    }

    /**
     * Opens the calendar, sets the date and confirms; the looper is idled so the dialog exists
     * before getLatestDialog reads it.
     */
    private fun pick(day: Calendar) {
        activity.findViewById<View>(R.id.events_calendar_button).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH is zero-based, which is also what updateDate expects.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** A tap on the featured event opens its details with the event's call to action. */
    @Test
    fun featuredEventOpensItsDetails() {
        openEvents()
        tap(activity, "Afternoon Parade")
        waitForText(activity, "Floats and music along Main Street.")
        // visibleTexts is passed as the message, so a failure lists what the screen showed.
        assertTrue(AppStart.visibleTexts(activity).toString(), AppStart.visibleTexts(activity).contains("Park map"))
    }

    /** Directions to an event at two places open the location picker; the picked place gets walking directions. */
    @Test
    fun directionsToAnEventAtTwoPlacesLetTheUserChooseOne() {
        openEvents()
        activity.findViewById<TabLayout>(R.id.events_today_trending_tab_layout).getTabAt(1)!!.select()
        waitForText(activity, "Fireworks")
        tap(activity, "Fireworks")
        waitForText(activity, "Over the lake.")
        activity.findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        // Directions are started for a result, which Robolectric records rather than runs.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ChooseLocationActivity::class.java.name, started.intent.component!!.className)
        // Builds the recorded chooser activity so that its places can be tapped.
        val chooser = AppStart.launch(started.intent)
        idleMainUntil { findText(chooser.window.decorView, "Burger Barn") != null }
        waitForText(chooser, "Burger Barn")
        tap(chooser, "Burger Barn")
        // Tapping a place finishes the chooser with its result.
        assertTrue(chooser.isFinishing)
        // The result is handed back by hand, since Robolectric does not route it between
        // activities.
        shadowOf(activity).receiveResult(started.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        val walking = shadowOf(activity).nextStartedActivity
        // The walking directions intent must carry the picked POI's id as the value of some extra,
        // under any key.
        assertTrue(walking.toString(), walking.extras!!.keySet().any { walking.extras!!.get(it) == "food1" })
    }

    companion object {
        /**
         * Shared by all tests: the server starts once before the class and stops after it.
         */
        private lateinit var server: StubServer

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
