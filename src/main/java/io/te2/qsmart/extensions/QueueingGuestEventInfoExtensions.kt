package io.te2.qsmart.extensions

import com.solleto.queueing.dto.QueueingGuestEventInfo

/**
 * @returns true if a queueing session is present and it is active and usable, and false otherwise.
 * Also refer to [isActiveAndUsable]
 */
fun QueueingGuestEventInfo.hasActiveSession(): Boolean {
    // A null queueingSession counts as no active session and returns false.
    return queueingSession?.isActiveAndUsable ?: false
}
