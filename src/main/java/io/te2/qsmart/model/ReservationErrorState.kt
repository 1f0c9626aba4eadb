package io.te2.qsmart.model

import com.solleto.queueing.dto.QueueingPoi

/**
 * A VQManagementViewState variant for reservation errors; by default only reservationErrorCall is
 * set, to BEGIN_RESERVATION.
 */
data class ReservationErrorState(
    val errorCode: ReservationErrorCode? = null,
    val queueingPoi: QueueingPoi? = null,
    val reservationErrorCall: ReservationErrorCall = ReservationErrorCall.BEGIN_RESERVATION
): VQManagementViewState()
