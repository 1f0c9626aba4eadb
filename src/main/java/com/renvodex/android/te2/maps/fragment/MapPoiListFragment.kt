/*
 * Reuses PoiListFragment's list and forwards each selected POI to the activity-scoped
 * MapsModuleViewModel, so other screens of the same activity see the selection. The factories
 * differ only in the flags they pass to setAdditionalArguments.
 */
package com.renvodex.android.te2.maps.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.te2.core.model.Poi
import io.te2.poi.fragment.PoiListFragment

internal class MapPoiListFragment : PoiListFragment() {

    /**
     * Stays null until onActivityCreated finds an activity, so a selection before then, or with no
     * activity, only runs the base handling.
     */
    private var mapsModuleViewModel: MapsModuleViewModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            mapsModuleViewModel = ViewModelProviders.of(it).get(MapsModuleViewModel::class.java)
        }
    }

    override fun poiItemSelected(poi: Poi) {
        super.poiItemSelected(poi)
        mapsModuleViewModel?.onPoiItemSelected(poi)
    }

    companion object {
        const val TAG = "MapPoiListFragment"

        /**
         * With no argument, wait times are treated as enabled for the venue.
         */
        fun newInstance(): MapPoiListFragment {
            val mapPoiListFragment  = MapPoiListFragment()
            mapPoiListFragment.setAdditionalArguments(true)
            return mapPoiListFragment
        }

        fun newInstance(waitTimesEnabledInVenue: Boolean): MapPoiListFragment {
            val mapPoiListFragment  = MapPoiListFragment()
            mapPoiListFragment.setAdditionalArguments(waitTimesEnabledInVenue)
            return mapPoiListFragment
        }

        fun newInstance(waitTimesEnabledInVenue: Boolean, isFromSearch: Boolean): MapPoiListFragment {
            val mapPoiListFragment = MapPoiListFragment()
            mapPoiListFragment.setAdditionalArguments(waitTimesEnabledInVenue, isFromSearch)
            return mapPoiListFragment
        }
    }
}
