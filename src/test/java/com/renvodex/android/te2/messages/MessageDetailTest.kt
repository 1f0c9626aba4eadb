/*
 * Covers a message's detail without its UI. MessageDetailViewModel filters the links,
 * MessagesViewModel publishes a tapped link and a redemption, and the module's tracker posts the
 * tap to StubServer. setUp starts the server on a fresh temporary directory and builds a
 * MessagesModule whose base config carries the app, user and venue ids. The view models built
 * later receive only the application. tearDown stops the server before deleting the directory it
 * serves.
 */
package com.renvodex.android.te2.messages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvodex.android.te2.messages.dataprovider.MessagesModuleInteractor
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.Barcode
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageAction
import com.renvodex.te2.core.model.MessageTriggeredAction
import com.renvodex.te2.core.model.MessageType
import com.renvodex.te2.core.network.BaseModuleConfig
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.util.Date

/**
 * A message's detail as MessagesDetailFragment drives its view models: the links shown, the
 * tapped link handed to the host and tracked to the server stand-in, and a coupon's redemption.
 */
@RunWith(RobolectricTestRunner::class)
class MessageDetailTest {
    private lateinit var server: StubServer
    private lateinit var data: File
    private lateinit var module: MessagesModule

    /**
     * No push token is ever delivered, and log lines are dropped.
     */
    private val interactor = object : MessagesModuleInteractor {
        override fun fetchPushToken(callback: DataCallback<String>?) {}
        override fun log(priority: Int, tag: String, message: String) {}
    }

    /**
     * Only the poiDetail link has an appNav route the app cannot open; the url link has no appNav
     * at all, and the event link's route is one the app handles.
     */
    private val actions = listOf(
            MessageAction("url", "Website", "https://park.example/news"),
            MessageAction("poiDetail", "Old screen", "poi-1", appNav = "parkapp://nowhere/1"),
            MessageAction("event", "Parade", "parade", appNav = "parkapp://event/parade"))

    /**
     * A coupon that expires 86_400_000 ms (24 hours) from now; its deal "lunch" is the key the
     * redemption test checks with checkIsOfferRedeemed.
     */
    private val message = Message("m1", Date(), Date(System.currentTimeMillis() + 86_400_000), "Lunch deal", "Save today",
            null, null, null, MessageType.COUPON, Barcode("L10", "LUNCH10", Barcode.Type.QR_CODE), actions,
            "One per guest", "msg-1", deal = "lunch", venueId = "TE2_PARK")

    @Before
    fun setUp() {
        // The directory starts empty; the tracker's posted events are written into it and read
        // back with server.read.
        data = Files.createTempDirectory("messages").toFile()
        server = startStubServer(data)
        val app = RuntimeEnvironment.getApplication()
        module = MessagesModule(app, MessagesModuleConfig(interactor, BaseModuleConfig(app, CacheConfiguration(true, false),
                appId = "refapp", baseUrl = "http://127.0.0.1:8765/app/", appUserId = "user-1", username = "refapp",
                password = "refapp", venueId = "TE2_PARK", appVersionName = "1.0")))
    }

    @After
    fun tearDown() {
        server.stop()
        data.deleteRecursively()
    }

    @Test
    fun linksTheAppCannotOpenAreLeftOutAndTheTappedLinkIsTheOneTracked() {
        // The poiDetail link is expected to be removed because of its unsupported appNav; the url
        // link without appNav is kept.
        val shown = MessageDetailViewModel().filterActionsWithUnsupportedAppNavLinks(message)
        assertEquals(listOf("Website", "Parade"), shown.map { it.label })

        // The second link shown is tapped.
        val viewModel = MessagesViewModel(RuntimeEnvironment.getApplication())
        // shown[1] is Parade, the second link left after filtering.
        viewModel.messageActionClicked(MessageTriggeredAction(message, shown[1]))
        // The index comes from the full list, where Parade is 2 though it is 1 among the shown
        // links; the tracked linkId "2" checks this.
        module.messagesModuleTracker?.postMessageLinkTapped(message, message.messageActions.orEmpty().indexOf(shown[1]))

        assertEquals("parkapp://event/parade", viewModel.messageTriggeredActionLiveData.value?.appNav)
        // The post is sent off the test thread, so the loop polls for up to 10 seconds; read
        // returns null until the events file exists.
        val until = System.currentTimeMillis() + 10_000
        while (server.read("app/tracker/events") == null && System.currentTimeMillis() < until) Thread.sleep(20)
        // The first event in the stored array is the one this tap produced, since the directory
        // started empty.
        val tracked = JSONArray(server.read("app/tracker/events")).getJSONObject(0)
        assertEquals("event", tracked.getString("linkType"))
        assertEquals("2", tracked.getString("linkId"))
        assertEquals("msg-1", tracked.getString("messageId"))
    }

    @Test
    fun aRedeemedCouponIsTrackedReloadsTheOffersAndShowsAsRedeemedWhenOpenedAgain() {
        val app = RuntimeEnvironment.getApplication()
        var offersReloaded = false
        // Registered before redeeming, so the broadcast sent on redemption is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                offersReloaded = true
            }
        }, IntentFilter("ACTION_OFFER_REDEEMED"))
        val viewModel = MessagesViewModel(app)
        viewModel.checkIsOfferRedeemed("lunch")
        // Before redemption the offer must read as not redeemed.
        assertFalse(viewModel.isOfferAlreadyRedeemedLiveData().value!!)

        viewModel.sendTrackerCodeRedeemed(message)
        // Lets the main looper deliver the posted LiveData value and the local broadcast before
        // the assertions.
        ShadowLooper.idleMainLooper()

        assertEquals(message, viewModel.messageOfferRedeemedClickedLiveData.value?.contentIfNotHandled)
        assertTrue(offersReloaded)
        // A new view model has none of the first one's state, so a true here shows the redemption
        // was stored outside it.
        val reopened = MessagesViewModel(app)
        reopened.checkIsOfferRedeemed("lunch")
        assertTrue(reopened.isOfferAlreadyRedeemedLiveData().value!!)
    }
}
