/*
 * Connects a map screen's bottom sheet to its category tabs, sub-category tabs and POI list, and
 * drives how the sheet moves. Category and POI data come from a MapXBottomSheetViewModel shared
 * across the activity. Each POI list goes to the listeners at once and reaches the adapter only
 * after it has been sorted. Each settled sheet state is saved in the view model, so the first
 * layout can restore it. That saved state and the search flags in PoiListFragmentViewModel
 * together decide when the sheet half-expands and when the fragment switches to see-on-map or
 * fixes its recycler.
 */
package com.renvodex.android.te2.maps.mapx

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.view.CategoryTabLayout
import com.renvodex.android.te2.maps.view.PoiListFragmentViewModel
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi

import io.te2.poi.PoiModuleRepository
import io.te2.poi.adapter.PoiListAdapter
import io.te2.poi.view.SubCategoryTabLayout

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view must be a direct child of a CoordinatorLayout and must use LockableBottomSheetBehavior,
 * or construction throws. When showFullyExpanded is set, it replaces any saved sheet state with
 * expanded.
 */
class MapXBottomSheetDelegate(
        val activity: FragmentActivity,
        val mapXFragment: MapXFragment,
        private val lifecycleOwner: LifecycleOwner,
        private val view: View,
        private val bottomSheetCallback: BottomSheetCallback,
        private val filteredPoiListener: Function1<List<Poi>, Unit>,
        private val allPoiListener: Function1<List<Poi>, Unit>,
        internal val adapter: PoiListAdapter,
        private val locationProvider: suspend () -> Location?,
        private val initialCategoryId: String?,
        private val showFullyExpanded: Boolean = false
) {
    private val categoryTabLayout: CategoryTabLayout
    private val subCategoryTabLayout: SubCategoryTabLayout
    private val recyclerView: RecyclerView
    private val context: Context = view.context
    private val mapXBottomSheetViewModel: MapXBottomSheetViewModel
    private val poiListFragmentViewModel: PoiListFragmentViewModel
    private val bottomSheetBehavior: LockableBottomSheetBehavior<View>
    /**
     * Makes the layout listener apply the peek height and restored state only once, so later
     * layouts leave the user's sheet position alone.
     */
    private var initialPeekSet = false
    /**
     * 100 dp converted to pixels, so a density of 2.0 gives 200 px. It is the fallback when the
     * tab row has not been measured yet.
     */
    private var defaultPoiPeekHeight = (100 * mapXFragment.resources.displayMetrics.density).toInt()

    init {
        categoryTabLayout = view.findViewById(R.id.categoryTabLayout)
        subCategoryTabLayout = view.findViewById(R.id.subCategoryTabLayout)
        recyclerView = view.findViewById(R.id.mapXBottomSheetRecyclerView)
        require(view.parent is CoordinatorLayout) { "MapXBottomSheet must be a child of a CoordinatorLayout" }

        val viewModelProvider = ViewModelProvider(activity)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(view.context)

        val mapxBottomSheetVM = viewModelProvider[MapXBottomSheetViewModel::class.java]
        mapxBottomSheetVM.allPoisLiveData.observe(lifecycleOwner, Observer { pois: List<Poi> -> allPoiListener(pois) })
        // The listener gets the unsorted list right away, and the adapter gets a sorted copy
        // later. The Boolean in the pair is not read here.
        mapxBottomSheetVM.filteredPoiList.observe(lifecycleOwner, Observer { poisPair: Pair<List<Poi>, Boolean> ->
            filteredPoiListener(poisPair.first)

            // Sort off the main thread, then hand the result to the list
            mapxBottomSheetVM.launch(Dispatchers.Default) {
                val sortedPois = sortPoiList(poisPair.first)
                withContext(Dispatchers.Main) {
                    adapter.setPoiList(sortedPois)
                }
            }
        })
        // The tab listeners read mapXBottomSheetViewModel only when a tab event fires, which
        // happens after the field is assigned below.
        setUpTabs(mapxBottomSheetVM)
        // Stored in the view model so that the first layout picks it up as the state to restore.
        if (showFullyExpanded) {
            mapxBottomSheetVM.bottomSheetState = BottomSheetBehavior.STATE_EXPANDED
        }
        mapXBottomSheetViewModel = mapxBottomSheetVM

        poiListFragmentViewModel = viewModelProvider[PoiListFragmentViewModel::class.java]

        // Throws ClassCastException if the view's behavior is a plain BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(view) as LockableBottomSheetBehavior<View>
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onSlide(view: View, slideOffset: Float) {
                bottomSheetCallback.onSlide(view, slideOffset)
                // If the last settled state was expanded and no list-only search is showing, a
                // settling sheet is sent to half-expanded. A release from expanded therefore stops
                // halfway.
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_SETTLING) {
                    val bottomSheetState = mapXBottomSheetViewModel.bottomSheetState
                    if (bottomSheetState != null && bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (!poiListFragmentViewModel.searchActivated || poiListFragmentViewModel.seeResultsOnMap) {
                            halfExpandBottomSheet()
                        }
                    }
                }
            }

            override fun onStateChanged(view: View, newState: Int) {
                poiListFragmentViewModel.isFullyCollapsed = false
                bottomSheetCallback.onStateChanged(view, newState)
                // Only matters during a search. Dragging while results are on the map unfixes the
                // recycler, and reaching expanded fixes it again.
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> if (poiListFragmentViewModel.searchActivated) {
                        if (poiListFragmentViewModel.seeResultsOnMap) {
                            mapXFragment.fixRecycler(false)
                        }
                    }
                    // Dropping to half-expanded or collapsed during a list-only search switches to
                    // showing the results on the map.
                    BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED -> if (poiListFragmentViewModel.searchActivated && !poiListFragmentViewModel.seeResultsOnMap) {
                        poiListFragmentViewModel.seeResultsOnMap = true
                        mapXFragment.activateSeeOnMap()
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        if (poiListFragmentViewModel.searchActivated && poiListFragmentViewModel.seeResultsOnMap) {
                            mapXFragment.fixRecycler(true)
                        }
                    }
                }

                // Only settled states are saved, because dragging and settling are passing states
                // that should not be restored.
                if (newState != BottomSheetBehavior.STATE_DRAGGING && newState != BottomSheetBehavior.STATE_SETTLING) {
                    val bottomSheetState = mapXBottomSheetViewModel.bottomSheetState
                    if (bottomSheetState == null || newState != bottomSheetState) {
                        mapXBottomSheetViewModel.bottomSheetState = newState
                    }
                }
            }
        })
        // Disable fit-to-contents so the half-expanded state is available
        bottomSheetBehavior.isFitToContents = false

        // Peek height depends on where the tab row sits, and that is known only after layout.
        view.addOnLayoutChangeListener { _: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            // Set the peekHeight to just show the header, only need to do this on the first layout change callback
            if (!initialPeekSet) {
                initialPeekSet = true
                // If collapseBottomSheet ran before the first layout, it takes priority over
                // restoring the saved state.
                if (!poiListFragmentViewModel.isFullyCollapsed) {
                    bottomSheetBehavior.peekHeight = selectorHeight
                    // With no saved state, the sheet opens half-expanded.
                    bottomSheetBehavior.state = mapXBottomSheetViewModel.bottomSheetState ?: BottomSheetBehavior.STATE_HALF_EXPANDED
                } else {
                    collapseBottomSheet()
                }
            }
        }
    }

    private fun setUpTabs(mapxBottomSheetVM: MapXBottomSheetViewModel) {
        // Does nothing until the view model has categories. This runs again whenever setCategories
        // accepts a new list.
        mapxBottomSheetVM.categories?.let {

            categoryTabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            subCategoryTabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            categoryTabLayout.categories = it
            categoryTabLayout.isSmoothScrollingEnabled = true
            // An id the view model cannot find leaves the saved positions unchanged. A found one
            // resets the sub-category to tab 0, the "All" tab built in setChildTabTitles.
            initialCategoryId?.let { id ->
                mapxBottomSheetVM.getCategoryPositionById(id)?.also {
                    mapxBottomSheetVM.selectedCategoryPosition = it
                    mapxBottomSheetVM.selectedSubCategoryPosition = 0
                    mapxBottomSheetVM.onCategorySelected(it)
                }
            }
            // The saved tab is selected before any listener is attached, so restoring the
            // selection does not call onCategorySelected again.
            categoryTabLayout.getTabAt(mapxBottomSheetVM.selectedCategoryPosition)?.select()
            mapxBottomSheetVM.selectedCategory?.let { category ->
                setChildTabTitles(category)
            }
            subCategoryTabLayout.isSmoothScrollingEnabled = true
            subCategoryTabLayout.getTabAt(mapxBottomSheetVM.selectedSubCategoryPosition)?.select()
            // Selecting and reselecting are handled the same way, so tapping the current category
            // reapplies the filter and rebuilds the sub-category titles.
            categoryTabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let { onCategoryTabSelectedOrReselected(it.position) }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    tab?.let { onCategoryTabSelectedOrReselected(it.position) }
                }

                private fun onCategoryTabSelectedOrReselected(position: Int) {
                    mapXBottomSheetViewModel.onCategorySelected(position)
                    mapXBottomSheetViewModel.selectedCategory?.let { selectedCategory ->
                        setChildTabTitles(selectedCategory)
                    }
                }
            })

            subCategoryTabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    onSubCategoryTabSelectedOrReselected(tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    onSubCategoryTabSelectedOrReselected(tab)
                }

                // The wait-time banner is refreshed even when the tab is null.
                private fun onSubCategoryTabSelectedOrReselected(tab: TabLayout.Tab?) {
                    tab?.also {
                        mapXBottomSheetViewModel.onSubCategorySelected(tab.position)
                    }
                    mapXFragment.updateWaitTimeBannerMessage()
                }

            })
        }
    }

    /**
     * Gives the bottom of the category tab row measured from the top of the sheet. For example, y
     * 40, height 96 and paddingTop 8 give 144. A result of 0 means nothing has been laid out yet,
     * so the 100 dp default is used.
     */
    private val selectorHeight: Int
        get() {
            val selectorBottom = (view.findViewById<View>(R.id.categoryTabLayout).y + categoryTabLayout.height + view.paddingTop).toInt()
            return if (selectorBottom == 0) defaultPoiPeekHeight else selectorBottom
        }

    /**
     * The tabs are rebuilt only when the category ids differ. Changes to labels alone are ignored.
     */
    fun setCategories(categories: List<Category>) {
        if (!isSameAsViewModelCategories(categories)) {
            mapXBottomSheetViewModel.categories = categories
            setUpTabs(mapXBottomSheetViewModel)
        }
    }

    /**
     * Compares ids position by position, so a reordered list counts as different. While no
     * categories are stored, this returns false, so the first list is always accepted.
     */
    private fun isSameAsViewModelCategories(categories: List<Category?>): Boolean {
        val currentCategories = mapXBottomSheetViewModel.categories ?: return false

        if (currentCategories.size != categories.size) return false

        currentCategories.forEachIndexed { index, category ->
            if (category?.id != categories[index]?.id) return false
        }

        return true
    }

    /**
     * Tab 0 is the localized "all" string followed by the category label. After it comes one
     * upper-cased tab per child label. Children with a null label get no tab, so the tab positions
     * then no longer match child indexes.
     */
    private fun setChildTabTitles(category: Category) {
        val tabTitles: ArrayList<String> = ArrayList()
        tabTitles.add(context.getString(R.string.all) + " " + category.label)

        category.children?.forEach {
            it.label?.let { label ->
                tabTitles.add(label.uppercase(Locale.getDefault()))
            }
        }
        subCategoryTabLayout.setTitles(tabTitles)
    }

    /**
     * Inside a venue with a known location, POIs are sorted by straight-line distance in metres,
     * nearest first. Otherwise they are sorted by lower-cased name, and compareValues puts null
     * names first.
     */
    internal suspend fun sortPoiList(pois: List<Poi>): List<Poi> {
        val currentLoc = locationProvider()
        return if (PoiModuleRepository.isInVenue() && currentLoc != null) {
            pois.sortedBy { poi ->
                val poiLocation = Location(currentLoc.provider).apply {
                    latitude = poi.latitude
                    longitude = poi.longitude
                }
                currentLoc.distanceTo(poiLocation)
            }
        } else {
            pois.sortedWith { poi1, poi2 -> compareValues(poi1.name?.lowercase(Locale.getDefault()), poi2.name?.lowercase(Locale.getDefault())) }
        }
    }

    /**
     * The peek height is set to the handle container plus top padding, so only the handle shows.
     * At 10 px or less the view is taken as not yet measured, and the old peek height is kept. The
     * flag tells the first layout to collapse instead of restoring.
     */
    fun collapseBottomSheet() {
        poiListFragmentViewModel.isFullyCollapsed = true
        var catHeight = (view.findViewById<ImageView>(R.id.handleContainer).height + view.paddingTop).toInt()
        if (catHeight > 10) bottomSheetBehavior.peekHeight = catHeight
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Leaves the peek height and the fully-collapsed flag as they are, so the sheet collapses to
     * whatever peek height was last set.
     */
    fun onMapMoved() {
        // Collapse the bottom sheet when the map is moved
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Collapses so that the handle and the category row stay visible.
     */
    fun collapseToSelectorHeight() {
        bottomSheetBehavior.peekHeight = selectorHeight
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun expandBottomSheet() {
        poiListFragmentViewModel.isFullyCollapsed = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Controls only the behavior's isSwipeEnabled flag. Setting the state from code does not check
     * it here.
     */
    fun lockBottomSheetScroll() {
        bottomSheetBehavior.isSwipeEnabled = false
    }

    fun unlockBottomSheetScroll() {
        bottomSheetBehavior.isSwipeEnabled = true
    }

    fun halfExpandBottomSheet() {
        poiListFragmentViewModel.isFullyCollapsed = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    /**
     * GONE removes the rows from layout. selectorHeight then reads their new position and size
     * when it is next used.
     */
    fun hideCategoryTab() {
        view.findViewById<CategoryTabLayout>(R.id.categoryTabLayout).visibility = View.GONE
        view.findViewById<SubCategoryTabLayout>(R.id.subCategoryTabLayout).visibility = View.GONE
    }

    fun showCategoryTab() {
        view.findViewById<CategoryTabLayout>(R.id.categoryTabLayout).visibility = View.VISIBLE
        view.findViewById<SubCategoryTabLayout>(R.id.subCategoryTabLayout).visibility = View.VISIBLE
    }

    /**
     * Kotlin's lowercase() with no argument uses the invariant locale, while names and tab titles
     * use Locale.getDefault().
     */
    fun searchPois(query: String) {
        mapXBottomSheetViewModel.updateFilteredPoisByQuery(query.lowercase())
    }

    /**
     * Selecting the current tab fires onTabReselected, so the category filter is applied again
     * either way.
     */
    fun selectCategory(position: Int) {
        categoryTabLayout.getTabAt(position)?.select()
    }

    fun selectedCategoryHasWaitTime() = mapXBottomSheetViewModel.categoryFilterHasWaitTimes()

    /**
     * Reads the last settled state saved in the view model, not the behavior's live state. It
     * stays true while the sheet is dragged or settling away from expanded.
     */
    fun isStateExpanded() = mapXBottomSheetViewModel.bottomSheetState == BottomSheetBehavior.STATE_EXPANDED
}
