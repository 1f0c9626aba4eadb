/*
 * Feeds each map move into the fragment's per-venue zoom and position maps, keyed by the data
 * provider's current venue.
 */
package com.renvodex.android.te2.maps.fragment

import android.graphics.PointF
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.view.MapView

/**
 * Remembers, per venue, the scale and centre the map was last moved to, so the map fragment can
 * return to them.
 */
class MapMovedListener(private val viewModel: MapsModuleViewModel, private val fragment: Te2MapFragment) :
        MapView.OnMapMovedListener {

    override fun onMapMoved(scale: Float, center: PointF) {
        // With no current venue, the move is dropped.
        val venueId = viewModel.mapsDataProvider.currentVenueId ?: return
        fragment.mLastVenueZoom[venueId] = scale
        // A copy, so later changes to the passed point don't alter the stored one.
        fragment.mLastPositionMap[venueId] = PointF(center.x, center.y)
    }
}
