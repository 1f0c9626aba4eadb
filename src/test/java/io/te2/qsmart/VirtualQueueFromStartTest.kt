package io.te2.qsmart

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.MapFromStartTest
import com.renvodex.android.te2.maps.MapFromStartTest.Companion.tap
import com.renvodex.android.te2.maps.MapFromStartTest.Companion.texts
import com.renvodex.te2.core.model.Poi
import io.te2.defaults.BaseApplication
import io.te2.defaults.views.VQSessionTransferDialog
import io.te2.qsmart.fragment.EntitlementDetailFragment
import io.te2.qsmart.purchase.VqCheckoutFragment
import io.te2.refapp.AppStart
import io.te2.refapp.ProcessEndsAfterEachTest
import io.te2.refapp.R
import io.te2.refapp.RefApplication
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import stubserver.accounts
import java.util.concurrent.TimeUnit

/** The fast-track passes, their tooltip and the add-ons checkout as a signed-in guest reaches them from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class VirtualQueueFromStartTest : ProcessEndsAfterEachTest() {

    /** A guest who signed in on an earlier run: the app keeps the tokens the identity server gave. */
    private fun startSignedIn(): Activity {
        // after the anonymous token the app asked for as it was created is stored
        idleMainUntil { BaseApplication.instance.authManager.retrieveUserUUId() != null }
        // a fresh process holds no queueing session of an earlier test's guest
        QSmartModule.notifyUserIsSignedOut()
        val account = server.accounts.add(JSONObject().put("accountId", "guest${server.nextId()}@example.com").put("credential", "Secret-123")
                .put("credentialType", "CREDENTIAL").put("profile", JSONObject().put("email", "guest@example.com").put("firstName", "Ann")))!!
        val tokens = server.accounts.issueTokens(account.getString("uuid"), true)
        BaseApplication.instance.authManager.accountCreated(account.getString("uuid"), tokens.getString("accessToken"), tokens.getString("refreshToken"))
        return AppStart.startApp()
    }

    /** Each test's activity ends as the end of its process would: it stops observing the modules' LiveData, which outlive it here. */
    @After
    fun closeActivity() {
        BaseApplication.instance.currentActivity?.let { AppStart.close(it) }
    }

    private fun posted(path: String) = server.log.any { it.startsWith("POST $path") }

    private fun clickId(activity: Activity, id: Int) {
        val view = (activity as FragmentActivity).supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(id) }.firstOrNull()
                ?: activity.findViewById(id) ?: throw AssertionError("No view ${activity.resources.getResourceEntryName(id)} in ${texts(activity)}")
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun shown(activity: Activity, id: Int) = (activity as FragmentActivity).supportFragmentManager.fragments
            .any { it.view?.findViewById<View>(id)?.isShown == true } || activity.findViewById<View>(id)?.isShown == true

    private fun meTab(): Activity {
        val activity = startSignedIn()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_user
        idleMainUntil { texts(activity).any { it.endsWith("Virtual Queue Day Pass") } }
        return activity
    }

    /** The Me tab's fast-track card lists the guest's passes from the entitlements server. */
    @Test
    fun theMeTabShowsTheFastTrackPasses() {
        val activity = meTab()

        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Fast track", "Virtual Queue Day Pass", "Purchase ride upgrades")))
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET ") && "entitlements" in it })
    }

    /** The card's help icon opens the validation tooltip (the venue validates fast-track tickets). */
    @Test
    fun theHelpIconOpensTheFastTrackTooltip() {
        val activity = meTab()
        clickId(activity, R.id.textViewHeaderLink)
        idleMainUntil { (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("FastTrackHelpToolTipDialogFragment") != null }

        val tooltip = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("FastTrackHelpToolTipDialogFragment")
        assertTrue(tooltip is FastTrackValidationToolTipDialogFragment)
    }

    /** "Purchase ride upgrades" lists the add-ons; buying one opens the checkout, which begins the purchase. */
    @Test
    fun buyingAnAddOnOpensTheCheckout() {
        val activity = meTab() as FragmentActivity
        tap(activity, "Purchase ride upgrades")
        idleMainUntil { shown(activity, com.example.qsmart.R.id.buyUpgradeButton) }
        clickId(activity, com.example.qsmart.R.id.buyUpgradeButton)
        idleMainUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is VqCheckoutFragment && "Order total" in texts(activity) }
        assertTrue(server.log.toString(), posted("/queueing/purchase/begin"))
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Checkout", "Coaster Fast Track", "Order total", "US$13.50")))
    }

    /** A pass tapped on the card opens the entitlement pager; "Activate" activates the guest's passes at the queueing server. */
    @Test
    fun aTappedPassIsActivatedFromTheEntitlementPager() {
        val activity = meTab()
        tap(activity, "Virtual Queue Day Pass")
        idleMainUntil { (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.container) is EntitlementDetailFragment && "Activate" in texts(activity) }
        tap(activity, "Activate")
        idleMainUntil { "Activate your virtual queue passes?" in texts(activity) }
        clickId(activity, R.id.yes_button)
        idleMainUntil { posted("/queueing/entitlements/activate") }

        val log = server.log.toList()
        assertTrue(log.toString(), log.any { it.startsWith("POST /queueing/entitlements/activate") && "ent-1" in it && "ent-2" in it })
    }

    /** On Log Flume's details the reserve button first asks to activate the passes, then opens the reservation dialog, whose reserve is confirmed. */
    @Test
    fun aRideIsReservedFromThePoiDetails() {
        val activity = MapFromStartTest.poiDetails(startSignedIn(), "Log Flume")
        idleMainUntil { "Reserve" in texts(activity) }
        tap(activity, "Reserve")
        idleMainUntil { "Activate your virtual queue passes?" in texts(activity) }
        tap(activity, "Activate")
        idleMainUntil { posted("/queueing/entitlements/activate") && "Activate your virtual queue passes?" !in texts(activity) }
        assertTrue(server.log.toString() + texts(activity), posted("/queueing/entitlements/activate"))
        // the call to action follows the activated session once the guest's event info came back
        val activated = server.log.indexOfFirst { it.startsWith("POST /queueing/entitlements/activate") }
        idleMainUntil { server.log.drop(activated + 1).any { it.startsWith("GET /queueing/guest/event-info") } }
        val settled = System.currentTimeMillis() + 2000
        idleMainUntil { System.currentTimeMillis() > settled }
        tap(activity, "Reserve")
        idleMainUntil { "Join the virtual queue" in texts(activity) && "2 of 2 guests" in texts(activity) }
        assertTrue(server.log.toString() + texts(activity), "Join the virtual queue" in texts(activity))
        clickId(activity, R.id.vq_management_cta)
        idleMainUntil { posted("/queueing/reservations/confirm") }
        idleMainUntil { "Join the virtual queue" !in texts(activity) }

        assertTrue(server.log.toString(), server.log.any { it.startsWith("POST /queueing/reservations ") && "qp-flume" in it })
        assertTrue(server.log.toString(), posted("/queueing/reservations/confirm"))
        assertTrue(texts(activity).toString(), "Join the virtual queue" !in texts(activity))

        // the walking directions' screen model gives a copy of the ride with its reservation; the ride stays without it
        val maps = ViewModelProvider(ViewModelStore(), ViewModelProvider.AndroidViewModelFactory(activity.application)).get(MapsModuleViewModel::class.java)
        val flume = Poi("ride2", "Log Flume")
        assertTrue(maps.getPoiWithActiveReservation(flume).first.tags.any { it.label == "ActiveReservation" })
        assertTrue(flume.tags.isEmpty())
    }

    /** The active session's "Transfer Now" takes an email, checks the transfer, asks in the basic modal sheet, then moves one of the two guests. */
    @Test
    fun aSessionIsTransferredToAnotherGuest() {
        val activity = meTab() as FragmentActivity
        tap(activity, "Virtual Queue Day Pass")
        idleMainUntil { "Activate" in texts(activity) }
        tap(activity, "Activate")
        idleMainUntil { "Activate your virtual queue passes?" in texts(activity) }
        clickId(activity, R.id.yes_button)
        idleMainUntil { posted("/queueing/entitlements/activate") }
        activity.onBackPressed()
        idleMainUntil { "Virtual queue active" in texts(activity) }
        tap(activity, "Virtual queue active")
        idleMainUntil { "Transfer Now" in texts(activity) }
        tap(activity, "Transfer Now")
        idleMainUntil { "You can transfer up to 2 guests." in texts(activity) }
        activity.supportFragmentManager.fragments.first { it is VQSessionTransferDialog }.requireView()
                .findViewById<TextInputLayout>(R.id.vq_transfer_email_layout).editText!!.setText("friend@example.com")
        clickId(activity, R.id.vq_transfer_cta_button)
        idleMainUntil { "Transfer 1 guests to friend@example.com?" in texts(activity) }
        clickId(activity, R.id.yes_button)
        idleMainUntil { "The guests were transferred." in texts(activity) }

        val transfers = server.log.filter { it.startsWith("POST /queueing/session/transfer") }
        assertTrue(transfers.toString(), transfers.size == 2 && transfers.all { "friend@example.com" in it && "\"guestsRemaining\":1" in it })
        assertTrue(transfers.toString(), "\"testTransfer\":true" in transfers[0] && "\"testTransfer\":false" in transfers[1])
        assertTrue(texts(activity).toString(), "You can transfer up to 2 guests." !in texts(activity))
    }

    /** Back on the home tab after reserving a ride that is ready, the app sets an alarm a quarter of an hour before the use-by time; fired with the app away, it posts the reminder, naming the use-by time that the reservation card shows. */
    @Test
    fun aReadyReservationIsRemindedBeforeItsUseByTime() {
        // Reserved from the POI details: Log Flume has no wait, so the reservation is ready at once and usable for an hour
        aRideIsReservedFromThePoiDetails()
        val activity = BaseApplication.instance.currentActivity!!
        idleMainUntil { texts(activity).any { it.startsWith("Expires at ") } }
        val useBy = texts(activity).first { it.startsWith("Expires at ") }.removePrefix("Expires at ")
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_home
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        idleMainUntil { alarms.peekNextScheduledAlarm() != null }
        val alarm = alarms.nextScheduledAlarm ?: throw AssertionError("No alarm: ${server.log}")
        val inMinutes = TimeUnit.MILLISECONDS.toMinutes(alarm.triggerAtTime - SystemClock.elapsedRealtime())
        assertTrue("$inMinutes", inMinutes in 43..44)
        // the guest leaves the app, as Android's process lifecycle reports it (its owner stays bound to the JVM's first app)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val foreground = process.currentState.isAtLeast(Lifecycle.State.STARTED)
        if (foreground) process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // the alarm's broadcast reaches the manifest's NotificationPublisher
        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()
        if (foreground) process.handleLifecycleEvent(Lifecycle.Event.ON_START)

        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, posted.size)
        val text = posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        assertEquals("Your reservation for 2 guests at Log Flume expires at $useBy.", text)
    }

    companion object {
        lateinit var server: StubServer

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
