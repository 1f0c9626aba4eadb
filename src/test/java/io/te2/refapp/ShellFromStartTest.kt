/*
 * Drives the started app's NavigationActivity shell through deep links, sign-in, the connectivity
 * banner, expiry alarms, push messages, analytics and the debug broadcast. Each test starts the
 * app through AppStart and then acts as Android would: new intents, broadcasts, service callbacks
 * and process lifecycle events. It idles the main looper before reading visible texts or the
 * fragment in R.id.container. The tests that choose between in-app and notification delivery drive
 * foreground and background by feeding events into the process lifecycle registry. The StubServer
 * is started once per class; endProcess runs after every test.
 */
package io.te2.refapp

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.tracker.location.GeofenceTracker
import com.renvodex.android.te2.tracker.location.beacon.BeaconRepository
import com.renvodex.android.te2.tracker.location.beacon.BeaconTracker
import com.renvodex.android.te2.tracker.system.location.LocationStateLiveData
import com.renvodex.android.te2.tracker.system.network.NetworkDetailsRepository
import com.renvodex.te2.core.debug.DebugConfig
import io.te2.defaults.BaseApplication
import io.te2.refapp.push.PushMessagingService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The venue shell's features reached from the launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class, qualifiers = "h1600dp")
class ShellFromStartTest {
    /**
     * A getter, so each use reads the current test's application rather than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, so each test starts the app afresh.
     */
    @After
    fun endProcess() = AppStart.endProcess()

    /**
     * The visible texts of the activity's screen, as AppStart collects them.
     */
    private fun texts(activity: NavigationActivity) = AppStart.visibleTexts(activity)

    /**
     * The app in the foreground, as Android's process lifecycle reports it while an activity is started
     * (the process-wide owner here stays bound to the first test's application).
     */
    private fun processLifecycle(event: Lifecycle.Event) {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)
        // Lets lifecycle observers, and anything they post to the main looper, run before the test
        // goes on.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The fragment hosted in the shell's container, or null when the container is empty.
     */
    private fun shown(activity: NavigationActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * A payment return link opens the order's completion; a map link given to the running shell opens the map on
     * the POI; an event link to an unknown event shows the network error.
     */
    @Test
    fun deepLinksOpenTheirScreens() {
        // The cast fails at once if the start did not reach the shell.
        val activity = AppStart.startApp() as NavigationActivity
        // Delivered as onNewIntent to the already running activity, not as a new launch.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
            Intent(Intent.ACTION_VIEW, Uri.parse("content://androidx.databinding.library/TE2_PARK/map/ride1")))
        ShadowLooper.idleMainLooper()
        // The map opens on the link's POI: its detail is shown in the map's navigation.
        fun mapShown() = shown(activity)?.childFragmentManager?.fragments?.lastOrNull()?.javaClass?.simpleName
        // The detail is a child fragment of the map, so the wait looks at the last fragment in the
        // shown fragment's child manager.
        idleMainUntil { mapShown() == "PoiDetailFragment" }
        assertEquals("PoiDetailFragment", mapShown())
        // An event link to an event the server doesn't have: the network-error dialog, whose OK goes back to the map.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
            Intent(Intent.ACTION_VIEW, Uri.parse("content://androidx.databinding.library/TE2_PARK/event/no-such-event")))
        // The safe cast yields null until an AlertDialog is the latest dialog, so the wait keeps
        // polling.
        idleMainUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the title and the one button are visible in the dialog.
        assertEquals(listOf("Network error", "OK"), AppStart.visibleTexts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Dismissing the error leaves the map still on the POI detail it showed before.
        assertEquals("PoiDetailFragment", mapShown())

        // The payment link starts a new NavigationActivity; setClass makes the intent explicit
        // rather than resolved from the link.
        val paid = AppStart.launch(Intent(Intent.ACTION_VIEW, Uri.parse("te2refapp://pay/TE2_PARK?authId=A-17&action=PaymentComplete"))
            .setClass(app, NavigationActivity::class.java))
        ShadowLooper.idleMainLooper()
        // The activity the shell starts in answer to the payment link.
        val next = shadowOf(paid).nextStartedActivity
        assertEquals("te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity", next.component!!.className)
        // The key is not fixed, so the check accepts any extra whose value is the link's authId.
        assertTrue(next.extras.toString(), next.extras!!.keySet().any { next.extras!!.get(it) == "A-17" })
    }

    /** The guest signs in as a user does: Me tab, "Sign in", the seeded account's email and password. */
    private fun signIn(activity: NavigationActivity) {
        // Selecting the Me item is what a tap on the bottom navigation does.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_user
        ShadowLooper.idleMainLooper()
        AppStart.tap(activity, "Sign in")
        // The sign-in activity the tap started, launched so that its views can be filled in.
        val signIn = AppStart.follow(activity)
        signIn.findViewById<EditText>(com.renvodex.android.te2.user.R.id.sign_in_email_edit_text).setText("guest@example.com")
        signIn.findViewById<EditText>(com.renvodex.android.te2.user.R.id.sign_in_password_edit_text).setText("Parkday2026!")
        // Submits the seeded account's credentials that were entered above.
        signIn.findViewById<android.view.View>(com.renvodex.android.te2.user.R.id.sign_in_button).performClick()
        // The sign-in activity finishes once the sign-in succeeds; the wait ends there.
        idleMainUntil { signIn.isFinishing }
    }

    /** For a signed-in guest the Me tab's account overview shows the plugin sections. */
    @Test
    fun theMeTabShowsThePluginSectionsOfASignedInGuest() {
        val activity = AppStart.startApp() as NavigationActivity
        signIn(activity)
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Goes to Home and back to Me, so the Me tab is shown again after the sign-in.
        tabs.selectedItemId = R.id.action_nav_home
        ShadowLooper.idleMainLooper()
        tabs.selectedItemId = R.id.action_nav_user
        // Waits for a ticket name, which arrives with the plugin sections, before all the expected
        // texts are checked.
        idleMainUntil { texts(activity).contains("1-Day Admission") }
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Hi, Pat Guest", "Tickets", "1-Day Admission", "Tools", "Find My Car")))
    }

    /** Lost connectivity shows the banner; once dismissed it stays away for the hour. */
    @Test
    fun theConnectivityBannerShowsWhenOfflineAndKeepsQuietAfterADismissal() {
        val activity = AppStart.startApp() as NavigationActivity
        // Switches connectivity and then gives the main looper 3 s of its clock, so delayed
        // reactions to the change have run.
        fun network(connected: Boolean) {
            AppStart.network(connected)
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        }
        network(true)
        val banner = "Low connectivity. Some content may be out of date."
        // Online from the start: no banner.
        assertFalse(texts(activity).contains(banner))

        network(false)
        // The failure message lists everything visible.
        assertTrue(texts(activity).toString(), texts(activity).contains(banner))
        activity.findViewById<android.view.View>(R.id.connectivity_snackbar_dismiss_button).performClick()
        // Idles again, so the snackbar's dismissal has finished before the banner's absence is
        // checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertFalse(texts(activity).contains(banner))

        network(true)
        // Only about a dozen seconds of looper time have passed since the dismissal, well within
        // the hour, so losing the network again stays quiet.
        network(false)
        assertFalse(texts(activity).contains(banner))
    }

    /** The expiry alarm's broadcast shows its message in the app, or posts the notification when in the background. */
    @Test
    fun theExpiryAlarmShowsInAppOrAsANotification() {
        val activity = AppStart.startApp() as NavigationActivity
        // Builds a fresh intent on each call; the notification it carries has id 7, which is read
        // back from the NotificationManager below.
        fun alarm() = Intent(app, NotificationPublisher::class.java)
            .putExtra(NotificationPublisher.NOTIFICATION_VENUE_ID, "TE2_PARK")
            .putExtra(NotificationPublisher.NOTIFICATION_RESERVATION_ID, "res-1")
            .putExtra(NotificationPublisher.NOTIFICATION_POI_ID, "ride1")
            .putExtra(NotificationPublisher.NOTIFICATION_MESSAGE, "Your return time ends soon")
            .putExtra(NotificationPublisher.NOTIFICATION_ID, 7)
            .putExtra(NotificationPublisher.NOTIFICATION, androidx.core.app.NotificationCompat.Builder(app, "vq")
                .setContentTitle("Your return time ends soon").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        // ON_START puts the app in the foreground, so the broadcast's message is shown in the app.
        processLifecycle(Lifecycle.Event.ON_START)
        NotificationPublisher().onReceive(app, alarm())
        ShadowLooper.idleMainLooper()
        // The message reports the app's isInBackground and the visible texts when the check fails.
        assertTrue("background: ${BaseApplication.instance.isInBackground} ${texts(activity)}", texts(activity).contains("Your return time ends soon"))

        // ON_STOP puts the app in the background, so the same broadcast posts the notification
        // instead.
        processLifecycle(Lifecycle.Event.ON_STOP)
        NotificationPublisher().onReceive(app, alarm())
        // Looked up by the id the alarm carried.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7)
        assertEquals("Your return time ends soon", shadowOf(posted).contentTitle)
    }

    /** A ride-ready push message, handed to the app's push service in the foreground, shows in the shell. */
    @Test
    fun aRideReadyPushShowsInTheShell() {
        val activity = AppStart.startApp() as NavigationActivity
        processLifecycle(Lifecycle.Event.ON_START)
        // Built and created through Robolectric, so the service's onCreate has run before the
        // message arrives.
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        // A data-only message: the reservation, venue, POI and the text to show.
        service.onMessageReceived(RemoteMessage.Builder("app@push").setData(mapOf(
            "reservationId" to "res-9", "venueId" to "TE2_PARK", "poiId" to "ride1", "alert" to "Thunder Coaster is ready")).build())
        ShadowLooper.idleMainLooper()
        // Same failure message as the alarm test: the background state and the visible texts.
        assertTrue("background: ${BaseApplication.instance.isInBackground} ${texts(activity)}", texts(activity).contains("Thunder Coaster is ready"))
    }

    /** A venue message pushed while the app is in the foreground shows in the shell's in-app bar. */
    @Test
    fun aMessagePushShowsInTheInAppBar() {
        val activity = AppStart.startApp() as NavigationActivity
        processLifecycle(Lifecycle.Event.ON_START)
        // This message carries only an id; its text is not in the push, so the test waits for the
        // text to appear rather than checking at once.
        Robolectric.buildService(PushMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app@push").setData(mapOf("messageId" to "msg-coupon")).build())
        AppStart.waitForText(activity, "10% off lunch")
    }

    /** A home tile tap reaches the analytics tracker as an event hit. */
    @Test
    fun aHomeTileTapIsSentToAnalytics() {
        val activity = AppStart.startApp() as NavigationActivity
        AppStart.tap(activity, "Wait Times")
        // A tracker for the app's tracker id; its sent hits are maps of hit parameters.
        val hits = GoogleAnalytics.getInstance(app).newTracker(app.getString(R.string.global_tracker)).sentHits
        // A tile tap counts when some hit's "&ea" entry is the tile's name.
        assertTrue(hits.toString(), hits.any { it["&ea"] == "Ride Wait Times Tile" })
    }

    /** The debug broadcast reaches the manifest's receiver of the started app and sets the setting. */
    @Test
    fun theDebugBroadcastSetsASetting() {
        AppStart.startApp()
        // setPackage makes the broadcast explicit to the app, so the receiver declared in its
        // manifest gets it.
        app.sendBroadcast(Intent("setDebug").setPackage(app.packageName).putExtra("name", "http.body").putExtra("value", true))
        // Lets the receiver run on the main looper before the setting is read.
        ShadowLooper.idleMainLooper()
        assertTrue(DebugConfig.isEnabled("http.body"))
    }

    companion object {
        /**
         * Process state is forgotten before the server starts, once for the class.
         */
        @BeforeClass @JvmStatic fun startServer() { AppStart.forgetProcessState(); AppStart.startServer() }
        @AfterClass @JvmStatic fun stopServer() = AppStart.stopServer()
    }
}
