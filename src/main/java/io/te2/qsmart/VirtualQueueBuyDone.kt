/*
 * Completes an add-on purchase for a venue. It looks up the venue's queueing session, builds a new
 * queueing service from the venue's config and sends buyDone with the session token. The call
 * needs the result of an earlier buy-begin and the payment token.
 */
package io.te2.qsmart

import com.solleto.queueing.QueueingERService
import com.solleto.queueing.dto.QueueingBuyBeginResult
import com.solleto.queueing.dto.QueueingBuyDoneResult

/**
 * Exceptions from the session lookup or buyDone are not caught here and reach the caller.
 */
internal suspend fun virtualQueueBuyDoneRequest(
    venueId: String?,
    buyBeginResult: QueueingBuyBeginResult?,
    paymentToken: String?,
    deviceData: String?
): QueueingBuyDoneResult {
    val sessionToken =
        QSmartModule.getQueueingSession(venueId).token
    val queueingERService =
        QueueingERService(QSmartModule.getQueueingConfig(venueId))
    return queueingERService.buyDone(sessionToken, buyBeginResult, paymentToken, deviceData)
}
