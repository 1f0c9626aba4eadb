/*
 * Model of one POI event, and of the server reply that lists them.
 */
package com.renvodex.android.te2.maps.poi

/**
 * An event held at a POI, with its start time (ISO-8601).
 */
data class PoiEvent(val id: String, val title: String, val startTime: String? = null)

data class PoiEventApiResponse(val events: List<PoiEvent> = emptyList())
