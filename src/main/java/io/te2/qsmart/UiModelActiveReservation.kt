package io.te2.qsmart

/**
 * enterTime is held as a String, so any formatting happens before construction.
 */
data class UiModelActiveReservation(
    val poiName: String,
    val enterTime: String,
    val guestCount: Int,
    val isQueueingStateOnHold: Boolean
)
