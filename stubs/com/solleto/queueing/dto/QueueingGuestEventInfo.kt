// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

/** Everything the queueing server knows about the signed-in guest today. */
data class QueueingGuestEventInfo(
    val version: Int,
    val poiQueueInfoMap: LinkedHashMap<String, QueueingPoiQueueInfo>,
    val entitlementTypeMap: LinkedHashMap<String, QueueingEntitlementType>,
    val entitlementMap: LinkedHashMap<String, QueueingEntitlement>,
    val addOnMap: LinkedHashMap<String, QueueingAddOn>,
    val poiStateChangeEvents: List<QueueingPoiStateChangeEvent>,
    val reservationMap: LinkedHashMap<String, QueueingReservation>,
    val dayInfo: QueueingDayInfo,
    val localeInfo: QueueingLocale,
    val queueingSession: QueueingActiveSession? = null
)
