/*
 * The order of calls matters: setMessage and onMessageShown come before onSwitchToTakeOverMode,
 * which records whether to reopen, and onMessageReused clears that record so the message is
 * reopened only once.
 */
package com.renvodex.te2.core

import com.renvodex.te2.core.model.Message

/**
 * Keeps the message whose detail page is open, so that when a takeover restarts the app from the
 * splash screen, the splash can reopen that message instead of the home screen.
 */
object MessageHolder {

    private var message: Message? = null
    private var detailPageShown = false
    /**
     * Set only by onSwitchToTakeOverMode; while it is true, closing the page keeps the message.
     */
    private var reopenAfterTakeover = false

    fun setMessage(message: Message?) {
        this.message = message
    }

    fun getMessage(): Message? = message

    fun onMessageShown() {
        detailPageShown = true
    }

    /**
     * The message is forgotten when its page closes, unless the page closed because a takeover
     * restarted the app.
     */
    fun onMessageDetailPageClose() {
        detailPageShown = false
        if (!reopenAfterTakeover) message = null
    }

    fun onSwitchToTakeOverMode() {
        // Example: a shown page with a held message gives true; no shown page, or no message,
        // gives false, and a later close then forgets the message.
        reopenAfterTakeover = detailPageShown && message != null
    }

    /**
     * True when a takeover restart interrupted an open message; a single-venue app needs the
     * message's venue to reopen it.
     */
    fun needShowMessage(multiVenue: Boolean): Boolean {
        val held = message ?: return false
        return reopenAfterTakeover && (multiVenue || held.venueId != null)
    }

    fun onMessageReused() {
        reopenAfterTakeover = false
    }
}
