// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

data class QueueingPoi(
    val id: String,
    val te2PoiId: String,
    val name: String,
    val state: QueueingPoiState?,
    val hasVirtualQueue: Boolean,
    val waitTimeMinutes: Double,
    val imagePaths: List<String>
)
