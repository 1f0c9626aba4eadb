// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

data class QueueingSession(
    val token: String,
    val guestId: String,
    val deviceId: String,
    val siteId: String,
    val locale: String,
    val createdTime: String,
    val expiryTime: String,
    val activeSession: QueueingActiveSession?,
    val properties: Map<String, String>
)
