// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

data class QueueingEntitlement(
    val id: String,
    val groupId: String,
    val entitlementType: String,
    val state: QueueingEntitlementState,
    val poiIds: List<String>
)
