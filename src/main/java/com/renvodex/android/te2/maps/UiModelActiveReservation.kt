package com.renvodex.android.te2.maps

/**
 * An active virtual-queue reservation as the home screen and the queue dialogs show it.
 */
data class UiModelActiveReservation(
    val poiId: String = "",
    val poiName: String,
    val guestCount: Int,
    val reservationId: String = "",
    val reservationIsCancelable: Boolean = false,
    val enterTime: String,
    val useByTime: String = "",
    val poiIsClosed: Boolean = false,
    val upSellCarClass: Boolean = false,
    val isQueueingStateOnHold: Boolean = false
)
