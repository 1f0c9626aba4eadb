package io.te2.qsmart

import com.solleto.queueing.QueueingGuestService
import com.solleto.queueing.dto.QueueingSession

/**
 * Opens a queueing session for the signed-in account with its access token. Exceptions reach the
 * caller, which caches only sessions that were created.
 */
internal suspend fun fetchNewQueueingSession(venueId: String, accessToken: String): QueueingSession =
    QueueingGuestService(QSmartModule.getQueueingConfig(venueId)).createSession(accessToken)
