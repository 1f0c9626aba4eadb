// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingBuyBeginResult
import com.solleto.queueing.dto.QueueingBuyDoneResult
import com.solleto.queueing.dto.QueueingBuyItem
import com.solleto.queueing.dto.QueueingPaymentType
import com.solleto.queueing.dto.QueueingTransferResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Entitlements, session transfer and add-on purchase. */
class QueueingERService(val config: QueueingConfig) {

    /** POST session/transfer {"destinationAddress", "guestsRemaining", "testTransfer"}; testTransfer only checks. */
    suspend fun transferGuests(
        sessionToken: String,
        destinationAddress: String?,
        guestsRemaining: Int,
        testTransfer: Boolean
    ): QueueingTransferResult = withContext(Dispatchers.IO) {
        QueueingHttp.post<QueueingTransferResult>(
            config, "session/transfer",
            mapOf("destinationAddress" to destinationAddress, "guestsRemaining" to guestsRemaining, "testTransfer" to testTransfer),
            QueueingTransferResult::class.java, sessionToken
        ) ?: throw IllegalStateException("empty transfer result")
    }

    /** POST entitlements/dismiss {"entitlementIds"} */
    suspend fun dismissEntitlements(sessionToken: String, entitlementIds: List<String>?) {
        withContext(Dispatchers.IO) {
            QueueingHttp.post<Unit>(config, "entitlements/dismiss", mapOf("entitlementIds" to entitlementIds.orEmpty()), null, sessionToken)
        }
    }

    /** POST entitlements/activate {"entitlementIds"}: the session they activate. */
    suspend fun activateEntitlements(sessionToken: String, entitlementIds: List<String>): QueueingActiveSession? =
        withContext(Dispatchers.IO) {
            QueueingHttp.post<QueueingActiveSession>(
                config, "entitlements/activate", mapOf("entitlementIds" to entitlementIds),
                QueueingActiveSession::class.java, sessionToken
            )
        }

    /** POST purchase/begin {"items", "paymentType", "total"}: the amounts and a payment client token. */
    suspend fun buyBegin(
        sessionToken: String,
        buyItemList: List<QueueingBuyItem>?,
        paymentType: QueueingPaymentType?,
        total: Double
    ): QueueingBuyBeginResult = withContext(Dispatchers.IO) {
        QueueingHttp.post<QueueingBuyBeginResult>(
            config, "purchase/begin",
            mapOf("items" to buyItemList.orEmpty(), "paymentType" to paymentType, "total" to total),
            QueueingBuyBeginResult::class.java, sessionToken
        ) ?: throw IllegalStateException("empty purchase")
    }

    /** POST purchase/done {"purchaseId", "paymentToken", "deviceData"}: the server says whether it is paid. */
    suspend fun buyDone(
        sessionToken: String,
        buyBeginResult: QueueingBuyBeginResult?,
        paymentToken: String?,
        deviceData: String?
    ): QueueingBuyDoneResult = withContext(Dispatchers.IO) {
        QueueingHttp.post<QueueingBuyDoneResult>(
            config, "purchase/done",
            mapOf("purchaseId" to buyBeginResult?.purchaseId, "paymentToken" to paymentToken, "deviceData" to deviceData),
            QueueingBuyDoneResult::class.java, sessionToken
        ) ?: throw IllegalStateException("empty purchase result")
    }
}
