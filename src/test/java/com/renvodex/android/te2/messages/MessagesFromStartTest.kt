/*
 * Runs the whole RefApplication from launch through AppStart, against one StubServer per class
 * started with AppStart's data. Each test starts the app, opens the messages list with the toolbar
 * action and taps through the screens. Server requests are then looked for in server.log. After
 * each test endProcess ends the app for the activity started, so the next test launches afresh.
 */
package com.renvodex.android.te2.messages

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.renvodex.android.te2.idleMainUntil
import io.te2.refapp.AppStart.tap
import io.te2.refapp.AppStart.waitForText
import io.te2.refapp.AppStart
import io.te2.refapp.RefApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * Messages from the start: the toolbar's messages action lists the venue's messages
 * (app/venues/TE2_PARK/messages, offers from the commerce routes); a message's call to action and
 * an offer's redemption are tracked at the server (tracker/events).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class MessagesFromStartTest {

    /**
     * Set by openMessages and handed to AppStart.endProcess after each test.
     */
    private lateinit var activity: Activity

    @After
    fun endProcess() = AppStart.endProcess(activity)

    /** The toolbar's messages action, as a user taps it. */
    private fun tapMessagesAction() {
        // The action can be a visible toolbar view or an overflow menu item; with no view by that
        // id, the menu item is triggered by id instead.
        val action = activity.findViewById<View>(io.te2.refapp.R.id.action_messages)
        if (action != null) action.performClick()
        else activity.findViewById<Toolbar>(io.te2.refapp.R.id.toolbar).menu.performIdentifierAction(io.te2.refapp.R.id.action_messages, 0)
        // Runs the click's navigation queued on the main looper.
        ShadowLooper.idleMainLooper()
    }

    /** The messages action lists the venue's current messages. */
    private fun openMessages() {
        activity = AppStart.startApp()
        tapMessagesAction()
        // Waits for a message subject from the served data, which shows the list has loaded.
        waitForText(activity, "Welcome to the park")
    }

    @Test
    fun messagesActionListsTheCurrentMessages() {
        openMessages()
        val texts = AppStart.visibleTexts(activity)
        assertTrue(texts.toString(), texts.contains("10% off lunch"))
        // A message the served data holds but that is not current must not be listed.
        assertFalse(texts.toString(), texts.contains("Last summer's show"))
    }

    /** A message's call to action opens its POI on the map and is tracked at the server; an offer's redemption is tracked too. */
    @Test
    fun messageDetailTracksItsCallToActionAndRedemption() {
        openMessages()
        tap(activity, "Welcome to the park")
        waitForText(activity, "Enjoy your visit.")
        tap(activity, "See the map")
        // A tracked event's request is expected to mention m-1; the poll runs the main looper so
        // the request can be sent.
        idleMainUntil { server.log.any { "tracker/events" in it && "m-1" in it } }
        assertTrue(server.log.toString(), server.log.any { "tracker/events" in it && "m-1" in it })
        // The call to action's POI link opens the map on the POI's details.
        waitForText(activity, "A splash down the river.")

        // Back to the home screen, so the messages action can be used again.
        tap(activity, "Home")
        tapMessagesAction()
        waitForText(activity, "10% off lunch")
        tap(activity, "10% off lunch")
        // This R is the messages package's own, unlike the toolbar ids taken from io.te2.refapp.R.
        idleMainUntil { activity.findViewById<View>(R.id.pre_redeem_button)?.isShown == true }
        activity.findViewById<View>(R.id.pre_redeem_button).performClick()
        idleMainUntil { server.log.any { "tracker/events" in it && "m-2" in it } }
        assertTrue(server.log.toString(), server.log.any { "tracker/events" in it && "m-2" in it })
    }

    companion object {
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
