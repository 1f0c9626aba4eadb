package com.renvodex.te2.core

import com.renvodex.te2.core.model.Message

/**
 * Keeps the message whose details are open, so that after a restart into a takeover theme the
 * splash screen can open it again.
 */
object MessageHolder {

    private var message: Message? = null
    private var isShown = false
    private var reuseAfterRestart = false

    fun setMessage(message: Message?) {
        this.message = message
    }

    fun getMessage(): Message? = message

    fun onMessageShown() {
        isShown = true
    }

    fun onMessageDetailPageClose() {
        isShown = false
        message = null
    }

    /**
     * The app restarts for a takeover: an open message is to be shown again.
     */
    fun onSwitchToTakeOverMode() {
        reuseAfterRestart = isShown && message != null
    }

    /**
     * True when a message is to be shown again; a single venue needs the message's venue to open it.
     */
    fun needShowMessage(multiVenue: Boolean): Boolean {
        val message = message ?: return false
        return reuseAfterRestart && (multiVenue || message.venueId != null)
    }

    fun onMessageReused() {
        reuseAfterRestart = false
    }
}
