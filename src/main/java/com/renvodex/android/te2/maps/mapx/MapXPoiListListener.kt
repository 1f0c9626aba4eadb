/*
 * Forwards a POI chosen in the list to the fragment's detail navigation and ignores null
 * selections.
 */
package com.renvodex.android.te2.maps.mapx

import com.renvodex.te2.core.model.Poi
import io.te2.poi.adapter.PoiListAdapter

class MapXPoiListListener(private val fragment: MapXFragment) : PoiListAdapter.PoiListListener {
    override fun poiItemSelected(poi: Poi?) { poi?.let { fragment.goToPoiDetails(it) } }
}
