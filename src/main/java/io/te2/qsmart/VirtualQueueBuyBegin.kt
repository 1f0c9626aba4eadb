/*
 * Starts a virtual-queue purchase by getting the venue's session token and config and passing the
 * items, payment type and total to QueueingERService.buyBegin; exceptions reach the caller.
 */
package io.te2.qsmart

import com.solleto.queueing.QueueingERService
import com.solleto.queueing.dto.QueueingBuyBeginResult
import com.solleto.queueing.dto.QueueingBuyItem
import com.solleto.queueing.dto.QueueingPaymentType

internal suspend fun virtualQueueBuyBeginRequest(
    venueId: String?,
    buyItemList: List<QueueingBuyItem>?,
    paymentType: QueueingPaymentType?,
    total: Double
): QueueingBuyBeginResult {
    val sessionToken =
        QSmartModule.getQueueingSession(venueId).token
    val queueingERService =
        QueueingERService(QSmartModule.getQueueingConfig(venueId))
    return queueingERService.buyBegin(sessionToken, buyItemList, paymentType, total)
}
