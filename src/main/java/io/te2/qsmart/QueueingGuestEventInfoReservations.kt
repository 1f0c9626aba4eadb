/*
 * Helpers that pick one POI's reservations out of a guest's queueing info by state, and that tell
 * whether a POI's queue holds its reservations.
 */
package io.te2.qsmart

import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiState
import com.solleto.queueing.dto.QueueingReservationState

/**
 * The waiting and ready reservations for the POI, in map order.
 */
fun QueueingGuestEventInfo.getActiveReservationsByPoi(poiId: String) = reservationMap.values.filter {
    // Only READY and WAITING count as active. Any other state, EXPIRED included, is left out.
    when (it.state) {
        QueueingReservationState.READY,
        QueueingReservationState.WAITING -> it.poiId == poiId
        else -> false
    }
}

/**
 * True when the POI has a reservation that expired.
 */
fun QueueingGuestEventInfo.getExpiredReservationByPoi(poiId: String): Boolean =
    reservationMap.values.any { it.poiId == poiId && it.state == QueueingReservationState.EXPIRED }

/**
 * A POI whose queue is closed or full and closed holds its reservations.
 */
internal fun isQueueingStateOnHold(poi: QueueingPoi): Boolean =
    poi.state == QueueingPoiState.CLOSED || poi.state == QueueingPoiState.FULL_AND_CLOSED
