package com.renvodex.android.te2.maps.view

/**
 * Whether the map image and the POI markers are ready.
 */
data class MapLoadingState(val isMapReady: Boolean, val arePoisReady: Boolean)
