// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

data class QueueingPoiInfo(
    val poiList: List<QueueingPoi>,
    val poiIdMap: Map<String, QueueingPoi>,
    val te2PoiIdMap: Map<String, QueueingPoi>
)
