/*
 * Shows POIs in a RecyclerView built in code and takes new lists and statuses from the host. The
 * host sets the venue flag and search mode with setAdditionalArguments, supplies POIs through
 * setCategory or setPois, and later sends statuses through updateWaitTimes. The fragment keeps the
 * list as well as the adapter, so data set before the view exists is shown once the view is
 * created.
 */
package io.te2.poi.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import io.te2.poi.PoiModule
import io.te2.poi.PoiModuleRepository
import io.te2.poi.adapter.PoiListAdapter
import io.te2.poi.util.WaitTimeUtils

/**
 * A list of POIs with their tags and wait times; wait times show only in the venue, and only where
 * the host enabled them. A selected POI is reported to PoiModuleRepository.
 */
open class PoiListFragment : Fragment() {

    /**
     * Defaults to true. Wait times also need the user to be in the venue before they are shown.
     */
    private var waitTimesEnabledInVenue = true
    private var isFromSearch = false
    private var category: Category? = null
    private var pois: List<Poi> = emptyList()
    /**
     * Null while no view exists. Updates made then change only pois.
     */
    private var adapter: PoiListAdapter? = null

    /**
     * Drops null selections, so poiItemSelected, and any override of it, gets only non-null POIs.
     */
    private val listener = object : PoiListAdapter.PoiListListener {
        override fun poiItemSelected(poi: Poi?) {
            poi?.let { this@PoiListFragment.poiItemSelected(it) }
        }
    }

    fun setAdditionalArguments(waitTimesEnabledInVenue: Boolean, isFromSearch: Boolean = false) {
        this.waitTimesEnabledInVenue = waitTimesEnabledInVenue
        this.isFromSearch = isFromSearch
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(inflater.context).apply {
                layoutManager = LinearLayoutManager(inflater.context)
                // The adapter starts with the current pois, so anything set earlier appears at
                // once.
                adapter = PoiListAdapter(pois, listener, PoiModule.getInstance().poiDataProvider,
                        GlideApp.with(this@PoiListFragment), false, inflater.context)
                        .also { this@PoiListFragment.adapter = it }
            }

    override fun onResume() {
        super.onResume()
        PoiModuleRepository.poiListPageViewed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released together with the view, so later updates don't reach a list whose view is gone.
        adapter = null
    }

    open fun poiItemSelected(poi: Poi) {
        PoiModuleRepository.poiSelected(poi)
    }

    fun setCategory(category: Category) {
        // The category is kept as given, but its POIs are sorted by name before display. A
        // category with no POIs shows an empty list.
        this.category = category
        setPois(category.pois?.sortedBy { it.name })
    }

    fun setPois(pois: List<Poi>?) {
        // A null list becomes empty, and wait-time handling is applied as the POIs arrive.
        this.pois = WaitTimeUtils.updateRideWaitTimes(pois.orEmpty(), shouldShowWaitTimes())
        adapter?.setPoiList(this.pois, isFromSearch)
    }

    /** Takes the statuses (wait times, open or closed) of the listed POIs from poiStatuses. */
    fun updateWaitTimes(poiStatuses: List<Poi>) {
        // Works on the current pois, so call it after setPois or setCategory.
        pois = WaitTimeUtils.updateRideWaitTimes(pois, poiStatuses, shouldShowWaitTimes())
        adapter?.setPoiList(pois, isFromSearch)
    }

    fun onShouldShowWaitTimes() {
        // Only refreshes how wait times are displayed. It does nothing while there is no view.
        adapter?.refreshPoiWaitTimesDisplay(shouldShowWaitTimes())
    }

    /**
     * Evaluated on every call, so a change in venue presence takes effect at the next update or
     * refresh.
     */
    private fun shouldShowWaitTimes() = waitTimesEnabledInVenue && PoiModuleRepository.isInVenue()

    companion object {
        fun newInstance(): PoiListFragment = PoiListFragment()
    }
}
