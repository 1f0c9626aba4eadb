package com.renvodex.android.te2.maps.mapx

import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import com.renvodex.android.te2.maps.util.ImageUtils
import com.renvodex.android.te2.maps.view.MapView

class PoiImageUpdater(private val fragment: MapXFragment, private val selectedPoi: MapPoiWrapper, private val thisApply: MapView) {
    /**
     * Suspends on the image load, so the selection appears only after it finishes.
     */
    suspend fun update() {
        // Load the POI image before marking the POI as selected on the map
        ImageUtils.loadPoiImageBitmap(fragment, selectedPoi)
        // Throws if no view with id mapView exists within thisApply, after the image load has
        // already run.
        thisApply.findViewById<MapView>(R.id.mapView).setSelectedPoi(selectedPoi)
    }
}
