/*
 * Hands the selected POI to PoiImageUpdater; with no selection it returns without doing anything.
 */
package com.renvodex.android.te2.maps.mapx

import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import com.renvodex.android.te2.maps.view.MapView

/**
 * Redraws the POI picked on the map with its own image, once that is loaded; nothing for none.
 */
suspend fun refreshPoiDistance(fragment: MapXFragment, selectedPoi: MapPoiWrapper?, mapView: MapView) {
    selectedPoi?.let { PoiImageUpdater(fragment, it, mapView).update() }
}
