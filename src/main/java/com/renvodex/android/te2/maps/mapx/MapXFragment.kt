/*
 * Shows a pannable map of points of interest together with a draggable bottom-sheet list, a search
 * toolbar and a preview card ("poiPeek") for the selected point. Data comes from three
 * activity-scoped view models through LiveData observers and goes into MapView, PoiListAdapter and
 * MapXBottomSheetDelegate; the delegate runs the sheet and reports the filtered and full lists
 * back through two callbacks. Search mode lives in PoiListFragmentViewModel as two flags,
 * searchActivated and seeResultsOnMap, so it outlives the view, and activateSearch,
 * activateSeeOnMap and deactivateSearch switch the UI between its three states. onViewCreated must
 * build the delegate and map listeners before onActivityCreated restores the search mode. onPause
 * saves the map scale and center, and onResume replays them once the map reports ready.
 */
package com.renvodex.android.te2.maps.mapx

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import com.solleto.queueing.dto.QueueingPoiState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.perf.FirebasePerformance
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import com.renvodex.android.te2.maps.view.MapView
import com.renvodex.android.te2.maps.view.PoiListFragmentViewModel
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.hasWaitTime
import com.renvodex.te2.core.util.KeyboardUtils
import io.te2.poi.MapsModuleListener
import io.te2.poi.PoiModuleViewModel
import io.te2.poi.adapter.PoiListAdapter
import io.te2.poi.util.StringsResources
import io.te2.poi.util.addVQWaitTimeOnTags
import kotlinx.android.synthetic.main.fragment_map_x.*
import kotlinx.coroutines.launch

/**
 * Start arguments are read from parentFragment's arguments, not from this fragment's own, and are
 * reset once used so that recreating the view does not apply them again.
 */
class MapXFragment : Fragment(R.layout.fragment_map_x) {

    private var locationTurnedOn: Boolean? = null
    companion object {
        const val TAG = "MapXFragment"
        /**
         * Keys looked up in parentFragment's arguments during onViewCreated.
         */
        const val ARG_TARGET_CATEGORY = "target_category"
        const val ARG_SHOW_LIST_VIEW = "show_list_view"
        const val ARG_POI_ID = "poi_id"
        /**
         * Ties the startActivityForResult call in startVoiceRecognitionActivity to the check in
         * onActivityResult.
         */
        private const val REQUEST_CODE = 1234
        const val SCREEN_MAP_ANALYTICS_TAG = "POIMap"
    }
    /**
     * Activity-scoped view models are shared with sibling fragments, so selection, search flags
     * and the saved map position outlive this fragment's view.
     */
    private val poiModuleViewModel: PoiModuleViewModel by activityViewModels()
    val mapsModuleViewModel: MapsModuleViewModel by activityViewModels()

    private var errorDialog: AlertDialog? = null
    /**
     * Set from ARG_SHOW_LIST_VIEW, or forced true when a search was active without see-on-map;
     * onResume expands the sheet on every resume while it is true.
     */
    private var showFullyExpanded = false
    private val poiListFragmentViewModel: PoiListFragmentViewModel by activityViewModels()

    // PoiPeek
    private var poiPeekViewHolder: PoiListAdapter.PoiViewHolder? = null
    /**
     * Passed as the walking-time argument when navigating to the poi detail screen.
     */
    private var walkingTime: String? = null
    /**
     * Created in onViewCreated and nulled in onDestroyView; every use goes through ?. so calls
     * made after the view is gone do nothing.
     */
    private var mapXBottomSheetDelegate: MapXBottomSheetDelegate? = null
    /**
     * Same MapView as R.id.mapView, held so onDestroyView can recycle it.
     */
    private var mapviewX: MapView? = null
    private var recenterFab: FloatingActionButton? = null
    internal val mapsModule by lazy { MapsModule.instance }
    /**
     * Captured once when the fragment is constructed, so a listener set on the module later is not
     * seen here.
     */
    private var mapsModuleListener: MapsModuleListener? = MapsModule.instance?.moduleListener

    /**
     * A null message means no banner. The list-header banner is shown only when the selected
     * category has wait times. Whether any message exists switches the adapter's ride status for
     * the whole list. The peek's own wait-time line appears only for a selected poi that has wait
     * times and carries no active-reservation tag.
     */
    private val waitTimeBannerMessageObserver = Observer<String?> {
        val groupWaitTime = view?.findViewById<Group>(R.id.group_wait_time)
        if (mapXBottomSheetDelegate?.selectedCategoryHasWaitTime() == true) {
            setWaitTimeMessage(it, wait_time_tv, groupWaitTime)
        } else {
            setWaitTimeMessage(null, wait_time_tv, groupWaitTime)
        }

        // Example: message "15 min" sets shouldShowRideStatus true and redraws every row; null
        // sets it false and redraws again.
        if (it != null) {
            isSecondTagVisible = true
            adapter.shouldShowRideStatus = true
            adapter.notifyDataSetChanged()
        } else {
            isSecondTagVisible = false
            adapter.shouldShowRideStatus = false
            adapter.notifyDataSetChanged()
        }

        val selectedPoi = mapsModuleViewModel.selectedPoiLiveData.value?.poi
        // Reservation pois are recognised only by a tag whose label equals this localized string,
        // the kind of tag showPoiPeek adds.
        val isVQPoi =
            selectedPoi?.tags?.any { tag -> tag.label == getString(R.string.virtual_queue_active_reservation_label) } == true

        if (selectedPoi?.hasWaitTime() == true && !isVQPoi) {
            // seeOnMap = true lets the peek text show even while search is active, which the
            // banner call above does not allow.
            setWaitTimeMessage(it, poiPeek_wait_time_tv, seeOnMap = true)
            // The second custom tag is hidden so the wait-time text takes its slot on the peek.
            poi_second_custom_tag_view.visibility = View.GONE
        } else {
            poiPeek_wait_time_tv.visibility = View.GONE
        }
    }
    private var isSecondTagVisible = false

    /**
     * An empty query shows the placeholder in the theme's nav text color and hides the see-on-map
     * group; any other query is shown as typed, in black.
     */
    private val mapsQuerySearchObserver = Observer<String> {
        val searchResult = view?.findViewById<TextView>(R.id.search_field_text_view)
        if (searchResult != null) {
            if (it.isEmpty()) {
                val outValue = TypedValue()
                val theme = activity?.theme
                theme?.resolveAttribute(R.attr.textColorNav, outValue, true)
                searchResult.setTextColor(outValue.data)
                requireView().findViewById<Group>(R.id.group_see_on_map_tv).visibility = View.GONE
                searchResult.text = getString(R.string.search_attractions)
            } else {
                searchResult.setTextColor(requireContext().getColor(R.color.colorBlack))
                searchResult.text = it
            }
        }
    }

    /**
     * true is the see-on-map look: the search icon gives way to back and clear buttons. INVISIBLE
     * rather than GONE keeps the toolbar layout from shifting.
     */
    private fun hideSearchFieldIcon(hiddenHeader: Boolean) {
        if (hiddenHeader) {
            search_field_icon.visibility = View.INVISIBLE
            search_field_back.visibility = View.VISIBLE
            search_field_clear.visibility = View.VISIBLE
        } else {
            search_field_icon.visibility = View.VISIBLE
            search_field_back.visibility = View.INVISIBLE
            search_field_clear.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the target when the message is null or empty, when shouldShowWaitTimes() returns true,
     * or when search is active and this is not the peek call. For example, with a message and
     * search active, the peek (seeOnMap true) shows it while the banner hides it. When a group is
     * given, its visibility is toggled instead of the text view's.
     */
    private fun setWaitTimeMessage(msg: String?, textView: TextView, group: Group? = null, seeOnMap: Boolean = false) {
        if (msg == null || TextUtils.isEmpty(msg) || mapsModuleViewModel.shouldShowWaitTimes() || (poiListFragmentViewModel.searchActivated && !seeOnMap)) {
            group?.apply {
                this.visibility = View.GONE
            } ?: run {
                textView.visibility = View.GONE
            }
        } else {
            textView.text = msg
            group?.apply {
                this.visibility = View.VISIBLE
            } ?: run {
                textView.visibility = View.VISIBLE
            }
            // Tapping the message starts the module listener's location check with the host
            // activity and an empty string.
            textView.setOnClickListener {
                activity?.let {
                    this.mapsModuleListener?.locationCheck(it, "")
                }
            }
        }
    }

    /**
     * Shows or hides the recenter button as the venue check result changes.
     */
    private val checkIsInVenueObserver = Observer<Boolean> {
        if (it) {
            showRecenterFAB()
        } else {
            hideRecenterFAB()
        }
    }

    /**
     * Per fragment instance, not per view: onDestroyView does not reset it, so centering on the
     * user happens only on the first position after the fragment is created.
     */
    private var isFirstTE2Loading = true
    /**
     * Positions are normalised map coordinates. Only x and y both within 0..1 inclusive get a
     * marker; for example (0.4, 1.2) clears the marker and hides the recenter button. A null
     * position only hides the button and leaves the marker as it was. The first non-null position
     * centers the map even when it is out of range.
     */
    private fun handleUserPosition(userPos: Position?) {
        userPos?.let {
            val mapView = requireView().findViewById<MapView>(R.id.mapView)
            if (it.x in 0.0..1.0 && it.y in 0.0..1.0) {
                mapView.setCurrentPosition(userPos)
            } else {
                mapView.setCurrentPosition(null)
                hideRecenterFAB()
            }
            if (isFirstTE2Loading) {
                centerToUserPositionWithoutPanCallback(mapView)
                isFirstTE2Loading = false
            }
        } ?: run {
            hideRecenterFAB()
        }
    }

    private fun showRecenterFAB() {
        // Anchoring to the bottom sheet makes the button ride above the sheet; hideRecenterFAB
        // re-anchors it to the peek card.
        val params = recenterFab?.layoutParams as CoordinatorLayout.LayoutParams
        params.setAnchorId(requireView().findViewById<View>(R.id.mapXBottomSheet).id)
        recenterFab?.layoutParams = params
        recenterFab?.show()
    }

    private fun hideRecenterFAB() {
        // Skips everything, including hide(), when the button or its layout params are null.
        recenterFab?.layoutParams?.let {
            val params = it as CoordinatorLayout.LayoutParams
            params.setAnchorId(requireView().findViewById<View>(R.id.poiPeek).id)
            recenterFab?.layoutParams = params

            recenterFab?.hide()
        }
    }

    /**
     * Built on first access, which needs an attached activity. It starts with an empty list and
     * lives as long as the fragment instance, not the view. distanceProvider asks the view model
     * for each row's walking distance.
     */
    val adapter: PoiListAdapter by lazy {
        PoiListAdapter(
            emptyList(),
            MapXPoiListListener(this),
            poiModuleViewModel.poiDataProvider,
            GlideApp.with(requireActivity()),
            poiModuleViewModel.shouldShowRideStatus(),
            context
        ).apply {
            distanceProvider = { poi ->
                mapsModuleViewModel.getWalkingDistance(poi)
            }
        }
    }

    /**
     * onResume passes false and onPause passes true, so the module knows the map is visible only
     * between the two.
     */
    private fun setMapMode(isPaused: Boolean) {
        mapsModule?.setMapIsVisible(!isPaused)
    }

    /**
     * EventObserver hands each event over at most once, so a map press in poi detail leaves search
     * a single time.
     */
    private val mapPressedInPoiDetail = EventObserver<Unit> {
        deactivateSearch()
        KeyboardUtils.hideSoftKeyboard(context, view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Performance trace covering the whole view setup; it is stopped at the end of this
        // method.
        val traceMapXFOC = FirebasePerformance.startTrace("MapXFragmentOnViewCreated")
        super.onViewCreated(view, savedInstanceState)

        val mapView = requireView().findViewById<MapView>(R.id.mapView)
        mapView.setBackgroundColor(ContextCompat.getColor(mapView.context, R.color.colorMapBackground))
        mapView.setOnPoiSelectedListener(object : MapView.OnPoiSelectedListener {
            // Selection is stored in the view model before the peek changes. The distance refresh
            // runs in the fragment's lifecycleScope, so it is cancelled with the fragment rather
            // than with the view.
            override fun onPoiSelected(selectedPoi: MapPoiWrapper?) {
                mapsModuleViewModel.setSelectedPoi(selectedPoi)
                hideRecenterFAB()
                if (selectedPoi == null) {
                    hidePoiPeek()
                } else {
                    showPoiPeek(selectedPoi, true)
                }
                poiModuleViewModel.updateWaitTimeBannerMessage()
                lifecycleScope.launch {
                    refreshPoiDistance(this@MapXFragment, selectedPoi, mapView)
                }
            }
        })
        mapView.setMinimumTileDpi(320)
        // Any pan hides the peek, collapses the sheet to selector height and tells the delegate
        // the map moved.
        mapView.setOnPanListener {
            hidePoiPeek(true)
            mapXBottomSheetDelegate?.onMapMoved()
        }

        // Registered again below with the same observer and owner; LiveData ignores that repeated
        // registration.
        mapsModuleViewModel.currentLocationLiveData.observe(viewLifecycleOwner, userPositionObserver)
        mapviewX = mapView

        val onBottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            // Fade-in animator for the hidden header, built once and reused; cancel() leaves alpha
            // wherever the fade had reached.
            private val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
                bottomSheetHiddenHeader,
                "alpha",
                0f,
                1f
            )

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Dragging the sheet drops the current selection and fades the header out over
                    // the platform short animation time, if it is showing at all.
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        deselectPoi()
                        if (bottomSheetHiddenHeader.alpha > 0f) {
                            ObjectAnimator.ofFloat(bottomSheetHiddenHeader, "alpha", 1f, 0f).apply {
                                duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                                start()
                            }
                        }
                    }
                    // Fully expanded fades the header in and refreshes the banner, since expanding
                    // can change what it shows.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        objectAnimator.start()
                        poiModuleViewModel.updateWaitTimeBannerMessage()
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        objectAnimator.cancel()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> { /* no-op */ }
                    BottomSheetBehavior.STATE_COLLAPSED -> { /* no-op */ }
                    BottomSheetBehavior.STATE_SETTLING -> { /* no-op */ }
                    else -> { /* no-op */ }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) { /* no-op */ }
        }

        // Handles a poi id passed in parentFragment's arguments. When the list holds that id, all
        // of those arguments are cleared before navigating, so it fires once; while no match
        // exists the id is kept for a later list.
        val allPoiListener: (List<Poi>) -> Unit = {
            val poiId = parentFragment?.arguments?.getString(ARG_POI_ID)
            if (poiId != null) {
                val poi = it.firstOrNull { p -> p.id == poiId }
                if (poi != null) {
                    parentFragment?.arguments?.clear()
                    goToPoiDetails(poi)
                }
            }
        }

        // A selected poi that the filter removes is deselected on the map and its peek hidden
        // without collapsing the sheet. The filtered list becomes the highlighted set.
        val filteredPoiListener: (List<Poi>) -> Unit = { poiList: List<Poi> ->
            val selectedPoi = mapsModuleViewModel.selectedPoiLiveData.value
            if (selectedPoi?.poi != null) {
                if (!poiList.contains(selectedPoi.poi)) {
                    requireView().findViewById<MapView>(R.id.mapView).setSelectedPoi(null)
                    hidePoiPeek(false)
                }
            }
            mapsModuleViewModel.setHighlightedPoi(poiList)
            requireView().findViewById<Group>(R.id.group_see_on_map_tv).visibility =
                if (poiList.isNotEmpty() && poiListFragmentViewModel.searchActivated && poi_search_edit_text.text.toString().isNotEmpty() && !poiListFragmentViewModel.seeResultsOnMap && poi_search_edit_text.isFocused) View.VISIBLE else View.GONE
        }
        // Read before the arguments are reset just below, so this first pass still gets the value.
        val targetCategory = parentFragment?.arguments?.getString(ARG_TARGET_CATEGORY)
        parentFragment?.arguments?.let {
            showFullyExpanded = it.getBoolean(ARG_SHOW_LIST_VIEW, false)
            it.putString(ARG_TARGET_CATEGORY, null)
            it.putBoolean(ARG_SHOW_LIST_VIEW, false)
        }
        // Coming back without see-on-map: an active search reopens the full list, otherwise the
        // stale query is cleared.
        if (!poiListFragmentViewModel.seeResultsOnMap) {
            if (poiListFragmentViewModel.searchActivated) {
                showFullyExpanded = true
            } else {
                poiListFragmentViewModel.changeQuery("")
            }
        }

        // The delegate gets the sheet view, both list callbacks, the shared adapter, a
        // last-location loader and the start category and expansion.
        mapXBottomSheetDelegate = MapXBottomSheetDelegate(
            requireActivity(),
            this,
            this.viewLifecycleOwner,
            view.findViewById(R.id.mapXBottomSheet),
            onBottomSheetCallback,
            filteredPoiListener,
            allPoiListener,
            adapter,
            { LastLocationLoader().load() },
            targetCategory,
            showFullyExpanded
        )

        // Each map layer (all pois, highlighted pois, landmarks) is pushed to the view as its
        // LiveData changes.
        mapsModuleViewModel.wrappedPois.observe(
            viewLifecycleOwner
        ) {
            requireView().findViewById<MapView>(R.id.mapView).showPois(it)
        }
        mapsModuleViewModel.wrappedHighlightedPois.observe(
            viewLifecycleOwner
        ) {
            requireView().findViewById<MapView>(R.id.mapView).showHighlightedPois(it)
        }
        mapsModuleViewModel.wrappedLandmarkPois.observe(
            viewLifecycleOwner
        ) {
            requireView().findViewById<MapView>(R.id.mapView).setLandmarkPoi(it)
        }

        // New categories go to the delegate; when fast track is on, a fresh wait-time fetch
        // follows because the lists were just rebuilt.
        mapsModuleViewModel.categoriesLiveData.observe(viewLifecycleOwner) {
            it?.let { mapXBottomSheetDelegate?.setCategories(it) }
            if (mapsModuleViewModel.isFastTrackEnabled()) {
                mapsModuleViewModel.refreshVirtualQueueWaitTimesNow()
            }
        }

        // Queue observers are registered only if fast track is on when the view is created;
        // turning it on later has no effect until the view is recreated.
        if (mapsModuleViewModel.isFastTrackEnabled()) {
            //  VQ live data.
            mapsModuleViewModel.virtualQueuePoiWaitTimesLiveData.observe(viewLifecycleOwner) {
                // Wait times are applied together with the park-open flag; queue state is
                // requested only while the park system is open.
                adapter.setVirtualQueueWaitTime(it, mapsModuleViewModel.isParkSystemOpen())

                if (mapsModuleViewModel.isParkSystemOpen()) {
                    mapsModuleViewModel.getVirtualQueueState()
                }
            }
            // Clears every observer this view lifecycle holds on that LiveData before adding the
            // new one.
            mapsModuleViewModel.virtualQueueReservationByPoiIdLiveData.removeObservers(viewLifecycleOwner)
            mapsModuleViewModel.virtualQueueReservationByPoiIdLiveData.observe(viewLifecycleOwner) {
                // Null or empty means no reservations, and search-mode display is not passed in
                // that case; the peek is refreshed either way.
                if (!it.isNullOrEmpty()) {
                    adapter.setActiveReservations(it, poiListFragmentViewModel.searchActivated)
                } else {
                    adapter.setActiveReservations(null)
                }

                mapsModuleViewModel.updatePoiPeek()
            }
        }

        // Restores a selection that survived view recreation: map marker, and a peek card that
        // slides in again.
        mapsModuleViewModel.selectedPoiLiveData.value?.let {
            hideRecenterFAB()
            requireView().findViewById<MapView>(R.id.mapView).setSelectedPoi(it)
            showPoiPeek(it)
        }

        mapsModuleViewModel.fetchMapImageLiveData().observe(
            viewLifecycleOwner
        ) {
            it?.let { data ->
                updateMapImage(data.mapImageUrl, data.mapImagePreviewUrl)
            }
        }

        mapsModuleViewModel.currentLocationLiveData.observe(viewLifecycleOwner, userPositionObserver)
        // Location on/off rewrites the banner text only while the banner is visible.
        mapsModuleViewModel.locationOnOffLiveData.observe(viewLifecycleOwner) {
            if (it) {
                onLocationTurnedOn()
            } else {
                onLocationTurnedOff()
            }
        }

        // getContentIfNotHandled yields the event once; true re-shows the stored selection's peek
        // without the slide.
        mapsModuleViewModel.hideReOpenPoiPeekLiveData.observe(viewLifecycleOwner) {
            it?.let { e ->
                if (e.getContentIfNotHandled() == true) {
                    mapsModuleViewModel.selectedPoiLiveData.value?.let { data ->
                        hideRecenterFAB()
                        requireView().findViewById<MapView>(R.id.mapView).setSelectedPoi(data)
                        showPoiPeek(data, false)
                    }
                }
            }
        }

        // Re-applies the stored selection to the map only when no target category was requested.
        if (targetCategory == null) {
            mapsModuleViewModel.selectedPoiLiveData.value?.let {
                requireView().findViewById<MapView>(R.id.mapView).setSelectedPoi(it)
            }
        }

        setupSearchToolbar()
        // Unlike centerToUserPositionWithoutPanCallback, this recenter keeps the pan listener, so
        // the peek is hidden as well.
        recenterFab = view.findViewById<FloatingActionButton>(R.id.recenter_map_x_fab).apply {
            this?.setOnClickListener {
                mapviewX?.centerMapToCurrentPositionFab(true)
            }
        }

        traceMapXFOC?.stop()
    }

    /**
     * Initialised at construction with the other properties, so it exists before onViewCreated
     * even though it is declared below it.
     */
    private val userPositionObserver = Observer<Position?> {
        handleUserPosition(it)
    }

    /**
     * Only rewrites the banner text when the banner group is visible; it does not show it.
     */
    private fun onLocationTurnedOff() {
        locationTurnedOn = true
        if (requireView().findViewById<Group>(R.id.group_wait_time).visibility == View.VISIBLE) {
            val msg = getString(R.string.location_services_msg)
            requireView().findViewById<TextView>(R.id.wait_time_tv).text = msg
        }
    }

    private fun onLocationTurnedOn() {
        locationTurnedOn = false
        if (requireView().findViewById<Group>(R.id.group_wait_time).visibility == View.VISIBLE && isResumed) {
            // Venue ids containing "VRTP" get their own message string; all others get the
            // default.
            val msg = if (CoreModule.baseModuleConfig.venueId.contains("VRTP")) {
                getString(R.string.wait_times_msg_vrtp)
            } else {
                getString(R.string.wait_times_msg)
            }
            requireView().findViewById<TextView>(R.id.wait_time_tv).text = msg
        }
    }

    /**
     * Clears the selection on the map and in the view model. Unlike hidePoiPeek, it neither
     * collapses the sheet nor drops poiPeekViewHolder.
     */
    private fun deselectPoi() {
        requireView().findViewById<MapView>(R.id.mapView).setSelectedPoi(null)
        mapsModuleViewModel.setSelectedPoi(null)
        hidePoiPeekAnimation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Observers for query, banner, venue and map-press events are registered here, after
        // onViewCreated has built the delegate they use.
        val traceMapXFOAC = FirebasePerformance.startTrace("MapXFragmentOnActivityCreated")
        super.onActivityCreated(savedInstanceState)

        poiListFragmentViewModel.mapsQuerySearchLiveData.observe(viewLifecycleOwner, mapsQuerySearchObserver)
        poiModuleViewModel.waitTimeBannerMessageLiveData.observe(viewLifecycleOwner, waitTimeBannerMessageObserver)
        mapsModuleViewModel.checkIsInVenue.observe(viewLifecycleOwner, checkIsInVenueObserver)
        mapsModuleViewModel.mapPressedInPoiDetailLiveData.observe(viewLifecycleOwner, mapPressedInPoiDetail)
        // When validateMapPressedInPoiDetail() returns true, the search mode is not restored here;
        // the map-press event observer handles leaving search instead.
        if (mapsModuleViewModel.validateMapPressedInPoiDetail()) {
            traceMapXFOAC?.stop()
        } else {
            if (poiListFragmentViewModel.seeResultsOnMap) {
                // Results on the map with the list fully collapsed only collapses the sheet;
                // otherwise the full see-on-map mode is re-entered.
                when {
                    poiListFragmentViewModel.isFullyCollapsed() -> mapXBottomSheetDelegate?.collapseBottomSheet()
                    else -> activateSeeOnMap()
                }
            } else {
                if (poiListFragmentViewModel.searchActivated) {
                    activateSearch()
                }
            }
            traceMapXFOAC?.stop()
        }
    }

    override fun onResume() {
        val traceMapXFOR = FirebasePerformance.startTrace("MapXFragmentOnResume")
        super.onResume()
        poiModuleViewModel.updateWaitTimeBannerMessage()
        // Replays the scale and center saved in onPause once the map reports ready; with nothing
        // saved, the map keeps its own position.
        requireView().findViewById<MapView>(R.id.mapView).mapReadyLiveData.observe(viewLifecycleOwner) {
            mapsModuleViewModel.mapScaleAndCenter?.let {
                requireView().findViewById<MapView>(R.id.mapView).animateScaleAndCenterOnReady(it.first, it.second)
            }
        }
        setMapMode(false)

        mapXBottomSheetDelegate?.let {
            if (showFullyExpanded) it.expandBottomSheet()
            // Expanded is set directly because the sheet callback fades the header in only on a
            // state change, which a sheet that is already expanded does not produce.
            if (it.isStateExpanded()) requireView().findViewById<View>(R.id.bottomSheetHiddenHeader).alpha = 1f
        }

        mapsModuleViewModel.validateLocationPermissionsEnabled()

        // Queue state is refreshed on each resume, but only while the park system is open.
        if (mapsModuleViewModel.isParkSystemOpen()) {
            mapsModuleViewModel.getVirtualQueueState()
        }
        traceMapXFOR?.stop()
    }

    /**
     * Detaches the pan listener while centering so this programmatic move neither hides the peek
     * nor tells the delegate the map moved; the previous listener, possibly null, is put back
     * afterwards.
     */
    private fun centerToUserPositionWithoutPanCallback(mapView: MapView?) {
        mapView?.let {
            val panListener = it.onPanListener
            it.setOnPanListener(null)
            it.centerMapToCurrentPositionFab(true)
            it.setOnPanListener(panListener)
        }
    }

    /**
     * Stops the peek timer, hides the card and, by default, collapses the sheet to selector
     * height; pass false to keep the sheet where it is.
     */
    private fun hidePoiPeek(collapseBottomSheet: Boolean = true) {
        stopPoiPeekTimer()
        hidePoiPeekAnimation()
        if (collapseBottomSheet) {
            mapXBottomSheetDelegate?.collapseToSelectorHeight()
        }
    }

    /**
     * Despite the name, no animation runs: any running slide is cleared and the card set GONE at
     * once, together with its wait-time line.
     */
    private fun hidePoiPeekAnimation() {
        mapsModuleViewModel.checkIsInVenue(true)

        requireView().findViewById<View>(R.id.poiPeek)?.let {
            it.clearAnimation()
            it.visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.poiPeek_wait_time_tv).visibility = View.GONE
    }

    /**
     * Cancels the countdown on the bound tag view and forgets the holder, so a later bind starts
     * with no running timer.
     */
    private fun stopPoiPeekTimer() {
        poiPeekViewHolder?.firstCustomTagView?.cancelCountDownTimer()
        poiPeekViewHolder = null
    }

    /**
     * Stops any previous timer, shows the card and optionally slides it up from its own height
     * over 250 ms. fillAfter keeps the end position. If the card has not been laid out, its height
     * is 0 and the slide moves nothing.
     */
    private fun showPoiPeek(mapPoi: MapPoiWrapper, isAnimate: Boolean = true) {
        stopPoiPeekTimer()
        mapsModuleViewModel.checkIsInVenue(false)
        val poiPeek = requireView().findViewById<View>(R.id.poiPeek)

        poiPeek.visibility = View.VISIBLE

        if (isAnimate) {
            val animate =
                TranslateAnimation(
                    0f,
                    0f,
                    poiPeek.height.toFloat(),
                    0f
                ).apply {
                    duration = 250
                    fillAfter = true
                }

            poiPeek.startAnimation(animate)
        }

        // True only when the queue state is CLOSED or FULL_AND_CLOSED; it is passed to
        // applyPoiToPeek.
        var vqWaitTimeUpdated = false
        if (mapsModuleViewModel.isFastTrackEnabled()) {
            // Null when there is no wait-time data or no entry for this poi id.
            val vqWaitTimes = mapsModuleViewModel.virtualQueuePoiWaitTimesLiveData.value?.te2PoiIdMap?.get(mapPoi.poi.id)
            // Add VQ Wait Time to tags
            mapPoi.poi.addVQWaitTimeOnTags(vqWaitTimes, StringsResources(
                this@MapXFragment.context?.getString(io.te2.poi.R.string.virtual_queue_wait_time_label),
                this@MapXFragment.context?.getString(io.te2.poi.R.string.virtual_queue_queue_is_full_label),
                this@MapXFragment.context?.getString(io.te2.poi.R.string.virtual_queue_wait_time_value_label)
            ))

            vqWaitTimeUpdated = vqWaitTimes?.state == QueueingPoiState.CLOSED || vqWaitTimes?.state == QueueingPoiState.FULL_AND_CLOSED

            val activeTagLabel = this@MapXFragment.context?.getString(io.te2.poi.R.string.virtual_queue_active_reservation_label)
            // Any earlier active-reservation tag is removed first so that showing the same poi
            // again does not stack duplicates; one is re-added below only if a reservation exists.
            mapPoi.poi.tags.removeAll {
                it.label == activeTagLabel
            }

            // Reservations are (poi id, reservation) pairs; the first match for this poi supplies
            // enter time, use-by time and cancelable.
            val reservationExpiration = mapsModuleViewModel.virtualQueueReservationByPoiIdLiveData.value?.find { pair -> pair.first == mapPoi.poi.id }?.second

            reservationExpiration?.let { expiration1 ->
                val enterTime = expiration1.enterTime
                val useByTime = expiration1.useByTime
                mapPoi.poi.tags.add(
                    Tag(
                        null, activeTagLabel, null, null, "-1", true, null,
                        enterTime, true, useByTime, expiration1.cancelable
                    )
                )
            }
        }

        // A fresh adapter view holder wraps the peek card so the list's binding code can fill it.
        val poiViewHolder = PoiListAdapter.PoiViewHolder(requireView().findViewById(R.id.poiPeek))
        poiPeekViewHolder = poiViewHolder

        // A tap on the peek opens details with the peek's icon and title as shared-element
        // transitions.
        applyPoiToPeek(poiViewHolder, mapPoi, vqWaitTimeUpdated, mapsModuleViewModel.isParkSystemOpen()) {
            this@MapXFragment.goToPoiDetails(it, poiViewHolder.poiIconImageView, poiViewHolder.poiTitleTextView)
        }
        // The sheet is collapsed so the peek card is not covered.
        mapXBottomSheetDelegate?.collapseBottomSheet()
    }

    /**
     * Recycles the map and drops view references; the adapter and isFirstTE2Loading stay with the
     * fragment instance.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapviewX?.recycle()
        mapviewX = null
        recenterFab = null
        mapXBottomSheetDelegate = null
    }

    /**
     * Navigation without the peek's holder: the shared-element transition uses only the icon found
     * inside the peek card.
     */
    internal fun goToPoiDetails(poi: Poi) {
        val action =
            MapXFragmentDirections.actionMapXFragmentToPoiDetailFragment(poi, walkingTime, mapsModuleViewModel.isParkSystemOpen())
        val extras = FragmentNavigatorExtras(
            Pair(
                requireView().findViewById<View>(R.id.poiPeek).findViewById(R.id.poi_icon_image_view),
                "imageView"
            )
        )

        findNavController().navigate(action, extras)
    }

    private fun goToPoiDetails(poi: Poi, imageView: ImageView, titleTextView: TextView) {
        val action =
            MapXFragmentDirections.actionMapXFragmentToPoiDetailFragment(poi, walkingTime, mapsModuleViewModel.isParkSystemOpen())
        // Both icon and title are shared, under the names "imageView" and "titleTextView".
        val extras = FragmentNavigatorExtras(Pair(imageView, "imageView"), Pair(titleTextView, "titleTextView"))

        findNavController().navigate(action, extras)
    }

    override fun onPause() {
        super.onPause()
        val mapView = requireView().findViewById<MapView>(R.id.mapView)
        // With no center available, the method returns here, so neither the position is saved nor
        // the map marked hidden.
        val center = mapView.getCenter() ?: return

        mapsModuleViewModel.mapScaleAndCenter = Pair(mapView.scale, center)

        setMapMode(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.onAttachFragment(this)
    }

    /**
     * Synchronized on the fragment. Does nothing if the view is gone. Each call loads the full and
     * preview images and adds an observer that marks the map ready in the view model.
     */
    @Synchronized private fun updateMapImage(mapImageUri: String?, mapImagePreviewUri: String?) {
        Log.d("Te2MapFragment", "_xxx_updateMapImage: ")
        view?.findViewById<MapView>(R.id.mapView)?.let { mapView ->
            mapView.setImage(
                mapImageUri,
                mapImagePreviewUri
            )

            mapView.mapReadyLiveData.observe(this.viewLifecycleOwner) {
                mapsModuleViewModel.setMapReady(true)
            }
        }
    }

    private fun setupSearchToolbar() {
        // Typing searches only while search is active, swapping clear and voice buttons on empty
        // text. The query is pushed to the view model on every change, and mapsQuerySearchObserver
        // picks it up.
        poi_search_edit_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {/* no-op */}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {/* no-op */}

            override fun afterTextChanged(s: Editable) {
                if (poiListFragmentViewModel.searchActivated) {
                    if (poi_search_edit_text.text.toString().isEmpty()) {
                        poi_search_clear.visibility = View.GONE
                        poi_voice_search.visibility = View.VISIBLE
                    } else {
                        poi_search_clear.visibility = View.VISIBLE
                        poi_voice_search.visibility = View.GONE
                    }
                    searchPois(s.toString())
                }
                poiListFragmentViewModel.changeQuery(poi_search_edit_text.text.toString())
            }
        })

        // Done with empty text leaves search, otherwise results go on the map. Returning false
        // lets the default IME handling continue.
        poi_search_edit_text.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                poi_search_edit_text.clearFocus()
                KeyboardUtils.hideSoftKeyboard(context, view)
                val searchBarInput = poi_search_edit_text.text
                if (searchBarInput.isEmpty()) deactivateSearch() else activateSeeOnMap()
            }
            false
        }

        // Gaining focus toggles the soft keyboard and shows the see-on-map link.
        poi_search_edit_text.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                requireView().findViewById<Group>(R.id.group_see_on_map_tv).visibility = View.VISIBLE
            }
        }

        poi_voice_search.setOnClickListener { startVoiceRecognitionActivity() }

        // Each of the two toolbars has its own back and clear buttons, mapped to the same actions.
        poi_search_back.setOnClickListener { deactivateSearch() }
        poi_search_clear.setOnClickListener { clearSearch() }
        search_field_text_view.setOnClickListener { activateSearch() }
        search_field_clear.setOnClickListener { clearSearch() }
        search_field_back.setOnClickListener { deactivateSearch() }
        see_on_map_tv.setOnClickListener { activateSeeOnMap() }
    }

    /**
     * setText("") also fires afterTextChanged, which searches again if search is active. Leaves
     * the full-height list with the edit toolbar, field focused, and see-on-map hidden.
     */
    private fun clearSearch() {
        poiListFragmentViewModel.setSeeResultsOnMap(false)
        requireView().findViewById<EditText>(R.id.poi_search_edit_text).setText("")
        searchPois("")
        requireView().findViewById<EditText>(R.id.poi_search_edit_text).requestFocus()
        requireView().findViewById<EditText>(R.id.poi_search_edit_text).let { it.setSelection(it.text.length) }
        mapXBottomSheetDelegate?.expandBottomSheet()
        mapXBottomSheetDelegate?.hideCategoryTab()
        requireView().findViewById<TextView>(R.id.filterby).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.search_field_toolbar).visibility = View.GONE
        requireView().findViewById<View>(R.id.poi_search_toolbar).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.group_see_on_map_tv).visibility = View.GONE
    }

    /**
     * Sets both search flags before touching the UI, then expands and locks the sheet, swaps
     * toolbars and hides wait-time messages. The reveal animation fills the field again when it
     * ends, always with focus.
     */
    private fun activateSearch(isFieldSetFocus: Boolean = true) {
        poiListFragmentViewModel.setSearchActivated(true)
        poiListFragmentViewModel.setSeeResultsOnMap(false)
        mapXBottomSheetDelegate?.expandBottomSheet()
        mapXBottomSheetDelegate?.hideCategoryTab()
        mapXBottomSheetDelegate?.lockBottomSheetScroll()
        requireView().findViewById<TextView>(R.id.filterby).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.search_field_toolbar).visibility = View.GONE
        requireView().findViewById<View>(R.id.poi_search_toolbar).visibility = View.VISIBLE
        hideWaitTimesMessage()
        searchReveal(requireView().findViewById<View>(R.id.poi_search_toolbar))
        setPoiSearchText(isFieldSetFocus)
        deselectPoi()
    }

    /**
     * Undoes search: clears both flags, half-expands the sheet, selects the first category and
     * unlocks scrolling. It also clears the query, recenters the map, deselects the poi and
     * restores the default handle colors.
     */
    private fun deactivateSearch() {
        poiListFragmentViewModel.setSearchActivated(false)
        poiListFragmentViewModel.setSeeResultsOnMap(false)
        KeyboardUtils.hideSoftKeyboard(context, view)
        mapXBottomSheetDelegate?.apply {
            halfExpandBottomSheet()
            showCategoryTab()
            selectCategory(0)
            unlockBottomSheetScroll()
        }
        requireView().findViewById<TextView>(R.id.filterby).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.bottomSheetHiddenHeader).alpha = 0f
        requireView().findViewById<View>(R.id.search_field_toolbar).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.poi_search_toolbar).visibility = View.GONE
        requireView().findViewById<Group>(R.id.group_see_on_map_tv).visibility = View.GONE
        poiModuleViewModel.updateWaitTimeBannerMessage()
        poiListFragmentViewModel.changeQuery("")
        hideSearchFieldIcon(false)
        mapviewX?.centerMapToCurrentPositionFab(true)
        deselectPoi()
        changeColorHandleContainerDefault()
    }

    /**
     * Search stays active but results go on the map: half-expanded sheet with no category tab. The
     * search-field toolbar then shows the query through mapsQuerySearchObserver, with back and
     * clear in place of the icon.
     */
    fun activateSeeOnMap() {
        KeyboardUtils.hideSoftKeyboard(context, view)
        poiListFragmentViewModel.setSearchActivated(true)
        poiListFragmentViewModel.setSeeResultsOnMap(true)
        mapXBottomSheetDelegate?.apply {
            halfExpandBottomSheet()
            hideCategoryTab()
            unlockBottomSheetScroll()
        }
        requireView().findViewById<TextView>(R.id.filterby).visibility = View.GONE
        requireView().findViewById<View>(R.id.bottomSheetHiddenHeader).alpha = 0f
        requireView().findViewById<View>(R.id.search_field_toolbar).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.poi_search_toolbar).visibility = View.GONE
        requireView().findViewById<Group>(R.id.group_see_on_map_tv).visibility = View.GONE

        hideWaitTimesMessage()
        hideSearchFieldIcon(true)
        changeColorHandleContainerSeeOnMap()
    }

    /**
     * Expanded keeps the "filter by" label's space with INVISIBLE; any other state removes it with
     * GONE.
     */
    fun fixRecycler(isBottomSheetExpanded: Boolean) {
        requireView().findViewById<TextView>(R.id.filterby).visibility = if (isBottomSheetExpanded) View.INVISIBLE else View.GONE
    }

    /**
     * The handle container takes the theme card color with a dark-highlight handle, marking
     * see-on-map mode.
     */
    private fun changeColorHandleContainerSeeOnMap() {
        requireView().findViewById<ImageView>(R.id.handleContainer).context?.apply {
            val colors = TypedValue().also {
                theme.resolveAttribute(R.attr.backgroundCardColor, it, true)
            }.data
            requireView().findViewById<ImageView>(R.id.handleContainer).backgroundTintList =
                ColorStateList.valueOf(colors)
            requireView().findViewById<ImageView>(R.id.handle).setColorFilter(getColor(R.color.colorDarkHighlight))
        }
    }

    /**
     * Restores the primary-color container and white handle used outside see-on-map.
     */
    private fun changeColorHandleContainerDefault() {
        requireView().findViewById<ImageView>(R.id.handleContainer).context?.apply {
            val colors = TypedValue().also {
                theme.resolveAttribute(R.attr.colorPrimary, it, true)
            }.data
            requireView().findViewById<ImageView>(R.id.handleContainer).backgroundTintList =
                ColorStateList.valueOf(colors)
            requireView().findViewById<ImageView>(R.id.handle).setColorFilter(getColor(R.color.colorWhite))
        }
    }

    /**
     * Copies the view model's query into the field, which fires afterTextChanged with the same
     * text, and puts the cursor at the end.
     */
    private fun setPoiSearchText(isFieldSetFocus: Boolean = true) {
        if (isFieldSetFocus) {
            requireView().findViewById<EditText>(R.id.poi_search_edit_text).requestFocus()
        }
        requireView().findViewById<EditText>(R.id.poi_search_edit_text).let {
            it.setText(poiListFragmentViewModel.mapsQuerySearchLiveData.value ?: "")
            it.setSelection(it.text.length)
        }
    }

    private fun hideWaitTimesMessage() {
        requireView().findViewById<TextView>(R.id.poiPeek_wait_time_tv).visibility = View.GONE
        requireView().findViewById<Group>(R.id.group_wait_time).visibility = View.GONE
    }

    fun updateWaitTimeBannerMessage() {
        poiModuleViewModel.updateWaitTimeBannerMessage()
    }

    /**
     * Circular reveal centered one and a half action-button widths from the right edge, at half
     * height, growing from radius 0 to mx. Example: width 1080 px and button width 144 px give
     * 1080 - (288 - 72) = 864, so the center x and final radius are both 864.
     */
    private fun searchReveal(searchToolbar: View) {
        val w = searchToolbar.width
        val h = searchToolbar.height
        val spaceBetweenTwoMenuItem = resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)
        val menuItemBarWidth = (spaceBetweenTwoMenuItem * 2)
        val itemHalfWidth = spaceBetweenTwoMenuItem / 2
        val mx = (w - (menuItemBarWidth - itemHalfWidth))
        val my: Int = h / 2
        val animator = ViewAnimationUtils.createCircularReveal(
            searchToolbar,
            mx,
            my,
            0f,
            mx.toFloat()
        )
        animator.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                setPoiSearchText()
            }
        })
        animator.start()
    }

    /**
     * Filtering is done by the delegate, which reports back through filteredPoiListener.
     */
    private fun searchPois(textQuery: String) {
        mapXBottomSheetDelegate?.searchPois(textQuery)
    }

    /**
     * Prompts the user for voice dictation.
     */
    private fun startVoiceRecognitionActivity() {
        // With no app to handle the intent, an error dialog is shown instead; it is kept in
        // errorDialog.
        try {
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice searching...")
                startActivityForResult(this, REQUEST_CODE)
            }
        } catch (e: ActivityNotFoundException) {
            activity?.let {
                errorDialog = AlertDialog.Builder(it)
                    .setMessage(R.string.no_speech_recognition_application_found_error)
                    .setPositiveButton(R.string.dismiss) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .create()

                errorDialog?.show()
            }
        }
    }

    /**
     * Parses results from recognizer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this fragment's request with RESULT_OK is used. The first non-empty result goes
        // into the field, which triggers afterTextChanged and so the search.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                (data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS))?.apply {
                    if (isNotEmpty()) {
                        requireView().findViewById<EditText>(R.id.poi_search_edit_text).setText(get(0))
                        requireView().findViewById<EditText>(R.id.poi_search_edit_text).let { it.setSelection(it.text.length) }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Public entry point that leaves search, which also half-expands the sheet.
     */
    fun halfExpandBottomSheetMap() {
        deactivateSearch()
    }

    /**
     * Consumes back (true) only in search mode, by leaving search; otherwise the caller handles
     * back.
     */
    fun handleBack(): Boolean {
        return if (poiListFragmentViewModel.searchActivated) {
            deactivateSearch()
            true
        } else {
            false
        }
    }
}
