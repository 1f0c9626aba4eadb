/*
 * Shows a single trail map image, picked by name from the activity-shared view model's list of
 * trail maps. onCreate reads the name from the arguments, and onViewCreated finds the MapView.
 * Observation starts only in onActivityCreated, so mapView is already set when the observer calls
 * updateMapImage. Each emitted list replaces the cached one and renders the map whose name matches
 * exactly.
 */
package com.renvodex.android.te2.maps.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.view.MapView
import com.renvodex.android.te2.maps.view.TrailMap

class TrailMapFragment : Fragment(R.layout.fragment_trail_map) {
    private var trailMaps: List<TrailMap>? = null
    private var trailMapName: String? = null
    private val mapsModuleViewModel: MapsModuleViewModel by activityViewModels()
    private lateinit var mapView: MapView

    /**
     * Null lists are ignored and keep the previous cache and image.
     */
    private val mMapUrlsObserver = Observer<List<TrailMap>> { trailMaps ->
        if (trailMaps != null) {
            this.trailMaps = trailMaps
            // Exact, case-sensitive name match; if nothing matches, updateMapImage gets null.
            val trailMap = trailMaps.firstOrNull { it.name == trailMapName }
            updateMapImage(trailMap)
        }
    }

    companion object {
        fun newInstance(trailMap: String) = TrailMapFragment().apply {
            arguments = Bundle().apply {
                putString("name", trailMap)
            }
        }

        const val TAG = "TrailMapFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trailMapName = arguments?.getString("name")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = requireView().findViewById<MapView>(R.id.map_view).apply {
            setMinimumTileDpi(320)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /** Observes the images URLs for the trail maps and renders the selected one */
        mapsModuleViewModel.trailMapImageUrlsLiveData.observe(viewLifecycleOwner, mMapUrlsObserver)
    }

    private fun updateMapImage(trailMap: TrailMap?) {
        Log.d(TAG, "_xxx_updateMapImage: ")
        val mapView = this.mapView
        // When no map matched or it has no imageUri, nothing is set and the image already shown
        // stays.
        trailMap?.imageUri?.let { imageUri ->
            mapView.setImage(imageUri, imageUri)
        }
    }
}
