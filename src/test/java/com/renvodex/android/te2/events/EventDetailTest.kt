/*
 * Runs the event detail screen end to end under Robolectric, against a server started over a
 * temporary directory. setUp fixes the default time zone and starts the server. The test writes
 * one event with a call to action, two locations and a schedule running from now for an hour, and
 * registers a host that knows where the locations and the user are. It then drives the detail
 * activity, the chooser and the returned result in that order. tearDown stops the server and
 * deletes the directory.
 */
package com.renvodex.android.te2.events

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.events.activity.EventDetailActivity
import com.renvodex.android.te2.events.events2.ChooseLocationActivity
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.model.Poi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.renvodex.te2.core.model.Location as PoiLocation

/**
 * An event's details opened the way BaseApplication.showEventDetail opens them, in
 * EventDetailActivity: its call to action, then directions to one of its two locations, picked in
 * ChooseLocationActivity by distance from the user.
 */
@RunWith(RobolectricTestRunner::class)
class EventDetailTest {
    private val zone = TimeZone.getTimeZone("America/New_York")
    private lateinit var server: StubServer
    private lateinit var data: File

    @Before
    fun setUp() {
        // Making the default zone the same as the formatter's zone keeps the written schedule
        // times and the device's local time in step.
        TimeZone.setDefault(zone)
        data = Files.createTempDirectory("events").toFile()
        server = startStubServer(data)
    }

    @After
    fun tearDown() {
        server.stop()
        data.deleteRecursively()
    }

    /**
     * Polls the check and drains the main looper between tries, so posted work and LiveData
     * updates can run. After ten seconds it stops without failing, and the assertion that follows
     * reports the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun callToActionOpensItsLinkAndDirectionsGoToTheNearestPickedLocation() {
        // ISO-8601 with an offset, formatted in the same zone as the default.
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply { timeZone = zone }
        val now = System.currentTimeMillis()
        // The venue id in this path is the one passed to startEventsModule below.
        File(data, "events/venues/EV_DETAIL").mkdirs()
        // The schedule starts now and ends 3,600,000 ms, one hour, later, so it covers the moment
        // the screen opens.
        File(data, "events/venues/EV_DETAIL/events.json").writeText("""{"events":[{"id":"detail-parade","title":"Parade",
            "callToAction":{"label":"Tickets","link":"https://tickets.example/parade"},
            "associatedPois":[{"id":"stage"},{"id":"gate"}]}],
            "schedules":[{"eventId":"detail-parade","start":"${iso.format(Date(now))}","end":"${iso.format(Date(now + 3_600_000))}","isFullDay":false}]}""")
        // The user is 0.0002 degrees of latitude from Front Gate but 0.009 from Main Stage, about
        // 22 m against 1 km at the same longitude, so Front Gate is the nearer of the two.
        val user = Location("gps").apply { latitude = 40.0010; longitude = -75.0 }
        val host = TestEventsHost(zone, listOf(
                Poi("stage", "Main Stage", location = PoiLocation(40.0100, -75.0, 0f)),
                Poi("gate", "Front Gate", location = PoiLocation(40.0012, -75.0, 0f))), user)
        startEventsModule("EV_DETAIL", host)

        // Built with createIntent, which supplies the id that onCreate requires.
        val controller = Robolectric.buildActivity(EventDetailActivity::class.java,
                EventDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "detail-parade")).setup()
        val detail = controller.get()
        // The details arrive asynchronously, so the test waits until the name is shown.
        waitFor { detail.findViewById<TextView>(R.id.event_name)?.text == "Parade" }
        assertEquals("Parade", detail.findViewById<TextView>(R.id.event_name).text)

        detail.findViewById<Button>(R.id.event_details_cta_button).performClick()
        ShadowLooper.idleMainLooper()
        // Robolectric records the ACTION_VIEW intent instead of opening it, so its action and link
        // can be checked.
        val cta = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, cta.action)
        assertEquals("https://tickets.example/parade", cta.dataString)

        // Directions for an event with two locations should lead to ChooseLocationActivity being
        // started for a result.
        detail.findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        val choose = shadowOf(detail).nextStartedActivityForResult
        assertEquals(ChooseLocationActivity::class.java.name, choose.intent.component?.className)

        // The chooser is built from the recorded intent, as the system would start it.
        val chooser = Robolectric.buildActivity(ChooseLocationActivity::class.java, choose.intent).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor {
            // Measuring and laying out the list on each poll makes the RecyclerView create its
            // rows once the data is there.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.childCount == 2
        }
        // The nearer location is listed first.
        assertEquals("Front Gate", list.getChildAt(0).findViewById<TextView>(R.id.poi_chooser_name).text)
        list.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)

        // Passes the chooser's result back to the detail activity's onActivityResult, which should
        // start walking to the picked id.
        shadowOf(detail).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).resultIntent)
        assertEquals(listOf("gate"), host.walkingTo)

        // turning the device does not ask for the location again
        while (shadowOf(detail).nextStartedActivityForResult != null) Unit
        controller.recreate()
        ShadowLooper.idleMainLooper()
        // None of the requests handled before is replayed to the recreated activity's observers.
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
    }
}
