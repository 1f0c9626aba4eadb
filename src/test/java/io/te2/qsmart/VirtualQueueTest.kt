package io.te2.qsmart

import android.app.Application
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.example.qsmart.R
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.PartialActivation
import com.renvodex.te2.core.SuccessfulActivation
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.StandardConfig
import com.renvodex.te2.core.network.BaseModuleConfig
import com.solleto.queueing.dto.QueueingException
import io.te2.qsmart.fragment.EntitlementDetailFragment
import io.te2.qsmart.model.ActiveReservationState
import io.te2.qsmart.model.AddOn
import io.te2.qsmart.model.AddOnType
import io.te2.qsmart.model.EntitlementType
import io.te2.qsmart.model.NoReservationState
import io.te2.qsmart.model.ReservationErrorCode
import io.te2.qsmart.model.ReservationErrorState
import io.te2.qsmart.purchase.VqCheckoutFragment
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import io.te2.qsmart.viewModel.VqCheckoutViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.QueueingState
import stubserver.StubServer
import stubserver.queueingRoutes
import java.io.File

/**
 * The virtual queue through QSmartModule and its view models, against the queueing and entitlements
 * server stand-in on the app's configured address, with the data of stubs/data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VirtualQueueTest {
    /**
     * A new folder per test, deleted after it, so one test's changes to the server data never
     * reach the next test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StubServer
    private lateinit var queueing: QueueingState
    /**
     * Read on every access, so each test gets the Application that Robolectric made for it.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The StubServer serves the copy, so every test starts from the same stubs/data contents.
        File("stubs/data").copyRecursively(folder.root)
        server = StubServer(folder.root).start()
        queueing = server.queueingRoutes()
        // The guest account and its tokens are recorded before the AuthManager is handed to
        // QSmartModule.init, so the module starts with a signed-in guest.
        val authManager = AuthManager(app, "http://127.0.0.1:8765/token/")
        authManager.accountCreated("guest-1", "access-1", "refresh-1")
        // The app, token and entitlements URLs all point at the port the StubServer is expected to
        // listen on.
        QSmartModule.init(app, QSmartConfig(BaseModuleConfig(app, CacheConfiguration(false, false), appId = "te2-refapp", baseUrl = "http://127.0.0.1:8765/app/", username = "refapp", password = "refapp"), authManager, null, false, "http://127.0.0.1:8765/entitlements/", false))
        QSmartModule.notifyUserIsSignedOut()
        // Every test below uses this venue, and passes the same id to the QSmartModule calls it
        // makes directly.
        QSmartModule.venueId = "TE2_PARK"
    }

    @After
    fun tearDown() {
        // Runs after every test, even a failing one, so the port is free for the next setUp.
        server.stop()
    }

    /**
     * Each list of entitlement ids becomes one ActivateSessionModalDTO of type "VIRTUALQUEUE".
     * Example: activate(listOf("ent-1"), listOf("ent-unknown")) sends two groups. The activation
     * result object is returned for assertSame.
     */
    private fun activate(vararg groups: List<String>) = runBlocking {
        VirtualQueueManagementViewModel(app).activateVirtualQueue(groups.map { ActivateSessionModalDTO("VIRTUALQUEUE", it) })
    }

    /**
     * Polls for up to 10 seconds. Every 20 ms it drains the main looper, so posted LiveData values
     * are delivered, and returns the first value that accept takes. If time runs out, the
     * AssertionError names the last value seen.
     */
    private fun <T> await(liveData: LiveData<T>, accept: (T?) -> Boolean): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            liveData.value.let { if (accept(it)) return it!! }
            Thread.sleep(20)
        }
        throw AssertionError("No accepted value; last was ${liveData.value}")
    }

    @Test
    fun reserveFromThePoiThenConfirmGivesTheActiveReservation() {
        // Two entitlements are activated, and the offer below is asserted to allow at most 2
        // guests.
        assertSame(SuccessfulActivation, activate(listOf("ent-1", "ent-2")))
        val viewModel = VirtualQueueManagementViewModel(app)
        viewModel.getReservationInfo(StandardConfig(null, "qp-coaster"))
        val offer = await(viewModel.vqManagementViewStateLiveData) { it is NoReservationState } as NoReservationState
        assertEquals("Thunder Coaster", offer.queueingPoi?.name)
        assertEquals(2, offer.maxCount)

        // Confirms with 2 guests. The view model moves from the NoReservationState offer to
        // ActiveReservationState.
        viewModel.confirmReservation(2)
        val active = await(viewModel.vqManagementViewStateLiveData) { it is ActiveReservationState } as ActiveReservationState
        val reservation = active.activeReservations.single()
        assertEquals(2, reservation.guestCount)
        assertTrue(reservation.authCode.isNotEmpty())
        // Cross-checks through the module that the server now lists this reservation, and only it,
        // for qp-coaster.
        assertEquals(listOf(reservation.id), runBlocking { QSmartModule.getAllEventInfo("TE2_PARK") }.getActiveReservationsByPoi("qp-coaster").map { it.id })
    }

    @Test
    fun aClosedRideGivesTheLineClosedError() {
        activate(listOf("ent-1"))
        val viewModel = VirtualQueueManagementViewModel(app)
        // qp-wheel is the POI whose reservation attempt is expected to end in
        // ReservationErrorState with LINE_CLOSED.
        viewModel.getReservationInfo(StandardConfig(null, "qp-wheel"))
        val error = await(viewModel.vqManagementViewStateLiveData) { it is ReservationErrorState } as ReservationErrorState
        assertEquals(ReservationErrorCode.LINE_CLOSED, error.errorCode)
    }

    @Test
    fun cancellingTheReservationOffersTheRideAgain() {
        activate(listOf("ent-1"))
        val viewModel = VirtualQueueManagementViewModel(app)
        viewModel.getReservationInfo(StandardConfig(null, "qp-coaster"))
        await(viewModel.vqManagementViewStateLiveData) { it is NoReservationState }
        viewModel.confirmReservation(1)
        val active = await(viewModel.vqManagementViewStateLiveData) { it is ActiveReservationState } as ActiveReservationState
        var refreshed = false
        // The callback lets the test check that cancelReservation invoked it before the view model
        // returned to offering the ride.
        viewModel.cancelReservation(active.activeReservations.single().id) { refreshed = true }
        await(viewModel.vqManagementViewStateLiveData) { it is NoReservationState }
        assertTrue(refreshed)
        assertTrue(runBlocking { QSmartModule.getAllEventInfo("TE2_PARK") }.getActiveReservationsByPoi("qp-coaster").isEmpty())
    }

    @Test
    fun activationReportsPartialAndFailed() {
        // One known and one unknown group gives PartialActivation. Activating ent-1 again, already
        // active from the call before, is asserted as FailedActivation, as are two unknown groups.
        assertSame(PartialActivation, activate(listOf("ent-1"), listOf("ent-unknown")))
        assertSame(FailedActivation, activate(listOf("ent-1")))
        assertSame(FailedActivation, activate(listOf("ent-unknown"), listOf("ent-unknown-2")))
    }

    @Test
    fun aReadyReservationSchedulesItsReminderOnceFifteenMinutesBeforeUseBy() {
        activate(listOf("ent-1", "ent-2"))
        // Calls the module directly in order: POIs first, then begin and confirm with the offer's
        // confirmation code, then getAllEventInfo. The reminder event is awaited from the module's
        // LiveData below.
        runBlocking {
            QSmartModule.getAllPois("TE2_PARK")
            val offer = QSmartModule.beginReservation("TE2_PARK", "qp-flume", 2)
            QSmartModule.confirmReservation("TE2_PARK", offer?.confirmationCode, 2)
            QSmartModule.getAllEventInfo("TE2_PARK")
        }
        val event = await(QSmartModule.validateUseByTimeReservationLiveData) { it != null }
        val notification = event.peekContent()
        assertEquals("Log Flume", notification.poiName)
        assertEquals(2, notification.guestCount)
        // use-by is an hour after the ride is ready: remind 45 minutes from now
        assertTrue(notification.notificationDelay in 2_690_000L..2_700_000L)

        // A second fetch of the same reservations must not post a new event: the LiveData still
        // holds the very same object, so the reminder is scheduled once.
        runBlocking { QSmartModule.getAllEventInfo("TE2_PARK") }
        ShadowLooper.idleMainLooper()
        assertSame(event, QSmartModule.validateUseByTimeReservationLiveData.value)
    }

    @Test
    fun fastTrackPassesAreTheVenuesEntitlementsWithoutDismissedOnes() {
        val viewModel = FastTrackPluginViewModel(app)
        // Passes are built from the entitlements the shared library reports. Both are expected
        // ACTIVE and in group grp-1.
        val passes = runBlocking { viewModel.getPasses(viewModel.getEntitlementFromSharedLib()) }
        assertEquals(listOf("ent-1", "ent-2"), passes.map { it.entitlementId })
        assertTrue(passes.all { it.status == EntitlementType.ACTIVE && it.vqGroupId == "grp-1" })

        // After ent-2 is dismissed for the venue, only ent-1 remains in the passes built the same
        // way.
        runBlocking { QSmartModule.dismissEntitlements(listOf("ent-2"), "TE2_PARK") }
        val left = runBlocking { viewModel.getPasses(viewModel.getEntitlementFromSharedLib()) }
        assertEquals(listOf("ent-1"), left.map { it.entitlementId })
    }

    @Test
    fun checkoutTotalsTheAddOnsAndStaysUnpaidUntilThePaymentIsAccepted() {
        activate(listOf("ent-1"))
        val viewModel = VqCheckoutViewModel(app)
        // The count arguments and Int.MAX_VALUE are passed straight to AddOn. The purchase
        // quantity used here is the currentCount set on the next line.
        val addOn = AddOn("ad-coaster-ft", "Coaster Fast Track", "", 12.5, 1, Int.MAX_VALUE, 1, AddOnType.UPGRADE, false)
        addOn.currentCount = 2
        runBlocking { viewModel.buyBegin(addOn) }
        val begun = await(viewModel.buyBeginLiveData) { it != null }!!
        // Pretax 25.0 is 12.5 × 2 add-ons. The total of 27.0 is 2.0 higher, the extra amount the
        // buyBegin result carries.
        assertEquals(25.0, begun.pretaxAmount, 0.001)
        assertEquals(27.0, begun.amount, 0.001)

        // A nonce must be selected before completing. While queueing.acceptPayments is off,
        // completing posts BuyDoneResultCode.NotPaid to errorLiveData.
        viewModel.selectedPaymentNonce = "nonce-1"
        runBlocking { viewModel.onCompletePurchaseClicked(begun, addOn, "device") }
        assertEquals(VqCheckoutFragment.Companion.BuyDoneResultCode.NotPaid, await(viewModel.errorLiveData) { it != null }.peekContent())

        // Once payments are accepted, the same begun purchase completes, and the add-on appears in
        // the module's addOnMap.
        queueing.acceptPayments = true
        runBlocking { viewModel.onCompletePurchaseClicked(begun, addOn, "device") }
        await(viewModel.completePurchaseClickedLiveData) { it != null }
        assertTrue(runBlocking { QSmartModule.getAllEventInfo("TE2_PARK") }.addOnMap.containsKey("ad-coaster-ft"))
    }

    @Test
    fun activatingAPassInThePagerActivatesItsGroupWithThatPassFirst() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The view model is taken from the activity's ViewModelProvider, and the pass list is set
        // on it before the fragment is added. The click result is then read from that same
        // instance.
        val viewModel = ViewModelProvider(activity).get(VirtualQueueManagementViewModel::class.java)
        val pluginViewModel = FastTrackPluginViewModel(app)
        // as the fast-track card fills the list the pager shows
        viewModel.fastTrackViewList = runBlocking { pluginViewModel.getPasses(pluginViewModel.getEntitlementFromSharedLib()) }.toMutableList()
        // Page index 1 is ent-2 in the list [ent-1, ent-2].
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, EntitlementDetailFragment.newInstance(1)).commitNow()
        ShadowLooper.idleMainLooper()

        activity.findViewById<View>(R.id.entitlement_cta).performClick()
        val groups = await(viewModel.activateSessionClickedLiveDataDTO) { it != null }.peekContent()
        // The tapped pass, ent-2, comes first in the single group, followed by the other pass, so
        // the count is 2.
        assertEquals(listOf("ent-2", "ent-1"), groups.single().entitlementsIds)
        assertEquals(2, groups.single().count)
        assertSame(SuccessfulActivation, runBlocking { viewModel.activateVirtualQueue(groups) })
    }

    @Test(expected = QueueingException::class)
    fun aSoldOutAddOnCannotBeBought() {
        activate(listOf("ent-1"))
        // ad-flume-ft is the add-on that buyBegin rejects. The test passes only if the
        // QueueingException propagates out of runBlocking.
        val addOn = AddOn("ad-flume-ft", "Flume Fast Track", "", 8.0, 1, Int.MAX_VALUE, 1, AddOnType.UPGRADE, false)
        runBlocking { VqCheckoutViewModel(app).buyBegin(addOn) }
    }
}
