// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

/** A started purchase: its amounts and the payment client token to pay it with. */
data class QueueingBuyBeginResult(
    val purchaseId: String,
    val clientToken: String,
    val pretaxAmount: Double,
    val tax: Double,
    val amount: Double
)
