/*
 * Extension members classify a guest's queueing event info and pick out its active reservations,
 * which are those in READY or WAITING state; entitlements count as valid only when USABLE or USED.
 * The two match functions turn each active reservation's poiId into a te2PoiId through
 * QueueingPoiInfo.poiIdMap, drop any reservation without a mapping and sort the pairs by
 * enterTime. reMapToPoiNameAndReservation takes those pairs and looks each POI up again by te2 id
 * to build UiModelActiveReservation rows.
 */
package com.renvodex.android.te2.maps

import com.solleto.queueing.dto.QueueingEntitlementState
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.solleto.queueing.dto.QueueingPoiState
import com.solleto.queueing.dto.QueueingReservation
import com.solleto.queueing.dto.QueueingReservationState

val QueueingGuestEventInfo.isBuyNow: Boolean
    get() {
        // A null session counts as not active and usable.
        val hasActiveUsableSession = queueingSession?.isActiveAndUsable ?: false
        if (hasActiveUsableSession) {
            return false
        }
        val hasUsableEntitlement = entitlementMap.any {
            when (it.value.state) {
                QueueingEntitlementState.USABLE,
                QueueingEntitlementState.USED -> true
                else -> false
            }
        }
        // An entitlement map holding only INACTIVE entries, or an empty one, still gives true
        // here.
        return !hasUsableEntitlement
    }

/**
 * Unlike isBuyNow, INACTIVE entitlements also count, so with no session and one INACTIVE
 * entitlement both flags are true, while an empty map gives isBuyNow true and isReserveNow false.
 */
val QueueingGuestEventInfo.isReserveNow: Boolean
    get() {
        val hasActiveUsableSession = queueingSession?.isActiveAndUsable ?: false
        if (hasActiveUsableSession) {
            return true
        }
        return entitlementMap.any {
            when (it.value.state) {
                QueueingEntitlementState.INACTIVE,
                QueueingEntitlementState.USABLE,
                QueueingEntitlementState.USED -> true
                else -> false
            }
        }
    }

fun QueueingGuestEventInfo.userValidEntitlements() = entitlementMap.filter {
    when (it.value.state) {
        QueueingEntitlementState.USABLE,
        QueueingEntitlementState.USED -> true
        else -> false
    }
}.values.toList()

/**
 * The reservation's POI is never checked, so this returns the same result as hasActiveReservation.
 */
fun QueueingGuestEventInfo.hasAReservationAssociatedAnotherPOI() = reservationMap.filter {
    when (it.value.state) {
        QueueingReservationState.READY,
        QueueingReservationState.WAITING -> true
        else -> false
    }
}.isNotEmpty()

/**
 * A reservation must be both active and flagged primary to count.
 */
fun QueueingGuestEventInfo.hasActiveAndPrimaryReservations() = reservationMap
    .filter {
        when (it.value.state) {
            QueueingReservationState.READY,
            QueueingReservationState.WAITING -> true
            else -> false
        } && it.value.primary
    }
    .isNotEmpty()

/**
 * After re-keying by poiId, two active reservations at the same POI collapse into one entry, and
 * only the last one in iteration order is kept.
 */
fun QueueingGuestEventInfo.getActiveReservationsMapByPoi() = reservationMap
    .filter {
        when (it.value.state) {
            QueueingReservationState.READY,
            QueueingReservationState.WAITING -> true
            else -> false
        }
    }.mapKeys { it.value.poiId }

fun QueueingGuestEventInfo.getActiveReservations() = reservationMap
    .filter {
        when (it.value.state) {
            QueueingReservationState.READY,
            QueueingReservationState.WAITING -> true
            else -> false
        }
    }.values

fun QueueingGuestEventInfo.hasActiveReservation() = reservationMap.values.any {
    when (it.state) {
        QueueingReservationState.READY,
        QueueingReservationState.WAITING -> true
        else -> false
    }
}

/**
 * Returns the first active reservation at the given POI, or null if none matches.
 */
fun QueueingGuestEventInfo.getActiveReservationsByPoi(poiId: String) = reservationMap.values.find {
    when (it.state) {
        QueueingReservationState.READY,
        QueueingReservationState.WAITING -> {
            it.poiId == poiId
        }
        else -> false
    }
}

/**
 * Because it is built on the poiId-keyed map, this keeps at most one reservation per POI and
 * returns null instead of an empty list.
 */
fun matchReservationsWithPoiMappedByPoi(queueingPoiInfo: QueueingPoiInfo, queueingGuestEventInfo: QueueingGuestEventInfo)
    : List<Pair<String, QueueingReservation>>? {
    val matchList = mutableListOf<Pair<String, QueueingReservation>>()
    queueingGuestEventInfo.getActiveReservationsMapByPoi().entries.forEach {
        // A reservation whose poiId has no entry in poiIdMap is skipped.
        val te2PoiId = queueingPoiInfo.poiIdMap[it.key]?.te2PoiId ?: return@forEach
        matchList.add(te2PoiId to it.value)
    }
    if (matchList.size > 1) {
        // The sort runs in ascending order of enterTime, so the earliest entry comes first.
        matchList.sortBy { (_, reservation) ->
            reservation.enterTime
        }
    }
    return if (matchList.isEmpty()) null else matchList
}

/**
 * Unlike the function above, this keeps every active reservation, including several at one POI,
 * and returns an empty list when nothing matches.
 */
fun matchAllReservationsWithPoi(queueingPoiInfo: QueueingPoiInfo, queueingGuestEventInfo: QueueingGuestEventInfo)
    : List<Pair<String, QueueingReservation>> {
    val matchList = mutableListOf<Pair<String, QueueingReservation>>()
    queueingGuestEventInfo.getActiveReservations().forEach {
        val te2PoiId = queueingPoiInfo.poiIdMap[it.poiId]?.te2PoiId ?: return@forEach
        matchList.add(te2PoiId to it)
    }
    if (matchList.size > 1) {
        matchList.sortBy { (_, reservation) ->
            reservation.enterTime
        }
    }
    return matchList
}

fun List<Pair<String, QueueingReservation>>.reMapToPoiNameAndReservation(
        qPoiInfo: QueueingPoiInfo?,
        shouldShowUpSellCTA: ((QueueingPoi?, QueueingReservation) -> Boolean)): List<UiModelActiveReservation> {
    return map { (reservationPoiTe2Id, reservation) ->
        val queueingPoi = qPoiInfo?.te2PoiIdMap?.get(reservationPoiTe2Id)
        // Only the CLOSED and FULL_AND_CLOSED states count as closed.
        val poiIsClosed = queueingPoi?.state == QueueingPoiState.CLOSED
                || queueingPoi?.state == QueueingPoiState.FULL_AND_CLOSED
        UiModelActiveReservation(
                poiId = queueingPoi?.id.orEmpty(),
                poiName = queueingPoi?.name.orEmpty(),
                guestCount = reservation.guestCount,
                reservationId = reservation.id,
                reservationIsCancelable = reservation.cancelable,
                enterTime = reservation.enterTime,
                useByTime = reservation.useByTime,
                poiIsClosed = poiIsClosed,
                upSellCarClass = shouldShowUpSellCTA(queueingPoi, reservation)
        )
    }
}
