/*
 * Measures a POI's distance from the module's current location, yielding null when there is no
 * module or location value.
 */
package com.renvodex.android.te2.maps.mapx

import com.renvodex.te2.core.model.Poi
import io.te2.poi.util.distanceFrom

class PoiDistanceCalculator(private val fragment: MapXFragment) {
    suspend fun distanceToCurrentLocation(poi: Poi): Double? = fragment.mapsModule?.locationLiveData?.value?.let { poi.distanceFrom(it) }
}
