// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

data class QueueingReservation(
    val id: String,
    val poiId: String,
    val state: QueueingReservationState?,
    val authCode: String,
    val enterTime: String,
    val useByTime: String,
    val estimatedReadyTime: String,
    val guestCount: Int,
    val cancelable: Boolean,
    val primary: Boolean
)
