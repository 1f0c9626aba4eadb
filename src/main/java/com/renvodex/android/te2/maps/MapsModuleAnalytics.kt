/*
 * Analytics hook the maps module calls with the POI of a walking path.
 */
package com.renvodex.android.te2.maps

import com.renvodex.te2.core.model.Poi

interface MapsModuleAnalytics {
    fun onPoiWalkingPath(poi: Poi)
}
