/*
 * Hosts a MapView in a fragment and connects it to the activity-scoped MapsModuleViewModel, whose
 * LiveData observers push map image URLs, the selected POI and the user position into the view.
 * Location callbacks forward positions in the 0..1 range to the view model and, once the map is
 * ready, centre the map the first time after a resume. onStop saves the view state, and onStart
 * replays the last position, selected POI, scale and centre, and image URLs. onViewCreated must
 * run before onActivityCreated, because the latter uses the lateinit mapView.
 */
package com.renvodex.android.te2.maps.fragment

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import com.renvodex.android.te2.maps.util.ImageUtils
import com.renvodex.android.te2.maps.view.MapUrls
import com.renvodex.android.te2.maps.view.MapView
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import io.te2.poi.LocationUpdateListener
import kotlinx.coroutines.launch

class Te2MapFragment: Fragment(R.layout.fragment_te2_map),
    LocationUpdateListener,
    MapView.OnPoiSelectedListener {

    /**
     * Holds the latest value passed to onLocationUpdate, including null or out-of-range ones, so
     * onStart can replay it.
     */
    private var mLastPosition: Position? = null

    /**
     * Assigned at the end of onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mapView: MapView

    interface OnChildFragmentInteractionListener {
        fun messageFromPoiChildToParent()
    }

    /**
     * Stays null when the fragment has no parent fragment, so the notification in onViewCreated is
     * skipped.
     */
    private var mParentListener: OnChildFragmentInteractionListener? = null

    private var mRequestManager: RequestManager? = null
    private var mPoiWrapper: MapPoiWrapper? = null
    private var mCircleRequestOptions: RequestOptions? = null
    /**
     * Snapshot taken in onStop and applied in onStart to restore the scale and centre.
     */
    private var mapState: ImageViewState? = null
    private var mapImageUri: String? = null
    private var mapImagePreviewUri: String? = null
    /**
     * Never set to true in this class; the highlighted-POI observer only clears it, so the
     * recenter in onStart runs only while it is true.
     */
    private var mShouldRecenterMap = false
    private var mapsDataProvider: MapsDataProvider? = null

    private val mMapUrlsObserver = Observer<MapUrls> {
        it?.let { updateMapImage(it.mapImageUrl, it.mapImagePreviewUrl) }
    }

    private val mHighlightedPoiObserver = Observer<List<Poi>> {
        mShouldRecenterMap = false
    }

    /**
     * The bitmap load finishes inside the lifecycle-bound coroutine before the wrapper reaches the
     * view, so the selected marker is set only after its image is loaded.
     */
    private val mSelectedMapPoiWrapperObserver = Observer<MapPoiWrapper> { poiWrapper ->
        lifecycleScope.launch {
            ImageUtils.loadPoiImageBitmap(this@Te2MapFragment, poiWrapper)
            mapView.setSelectedPoi(poiWrapper)
        }
    }

    private val mUserPositionObserver = Observer<Position> { position ->
        mapView.setCurrentPosition(position)
    }
    interface Te2MapFragmentListener {
        fun isNotFirst()
        fun rememberLastLocation(lastVenueZoom: Map<String, Float>, lastPosition: Map<String, PointF>)
    }
    /**
     * Read and cleared by onLocationUpdate; isFirstTE2Loading is set again on every onResume, so
     * centring can happen once after each resume once the map is ready.
     */
    private var isMapsModuleFirstLoading = false
    private var isFirstTE2Loading = false
    /**
     * Per-key zoom and point tables, looked up together with currentVenueId when centring;
     * updateMapImage recentres only when both are non-empty.
     */
    var mLastVenueZoom: MutableMap<String, Float> = mutableMapOf()
    var mLastPositionMap: MutableMap<String, PointF> = mutableMapOf()
    var isMapIsReady: Boolean = false
    var listener: Te2MapFragmentListener? = null
    var recenterFab: FloatingActionButton? =null
    var recenterFabEnabled: Boolean = true
    companion object {
        const val TAG = "Te2MapFragment"

        fun newInstance(): Te2MapFragment {
            return Te2MapFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent that does not implement OnChildFragmentInteractionListener makes attach fail
        // with IllegalArgumentException; with no parent the check is skipped.
        if (parentFragment != null) {
            if (parentFragment !is OnChildFragmentInteractionListener) {
                throw IllegalArgumentException("The parent fragment must implement OnChildFragmentInteractionListener")
            }

            mParentListener = parentFragment as OnChildFragmentInteractionListener?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mapView = requireView().findViewById<MapView>(R.id.map_view)
                .apply {
                    val color = ContextCompat.getColor(context, R.color.colorMapBackground)
                    setBackgroundColor(color)
                    setOnPoiSelectedListener(this@Te2MapFragment)
                    // Hides the loading overlay on every ready emission from the view.
                    mapReadyLiveData.observe(viewLifecycleOwner, Observer {
                        requireView().findViewById<LinearLayout>(R.id.map_loading_container).visibility = View.GONE
                    })

                    setMinimumTileDpi(320)
                }

        recenterFab = requireView().findViewById<FloatingActionButton>(R.id.recenter_map_view_fab).apply {
            this.setOnClickListener {

                mapView.centerMapToCurrentPositionFab(true)

            }
        }
        // Published only after setup, so listeners and observers registered in onActivityCreated
        // see a configured view.
        this.mapView = mapView

        // Notifies the parent once the view and recenter button exist.
        mParentListener?.messageFromPoiChildToParent()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initGlideIfNull()

        mapsDataProvider = mMapsModuleViewModel.mapsDataProvider
        mapView.setOnMapMovedListener(MapMovedListener(mMapsModuleViewModel, this))
        mapView.setOnPanListener {
            // Show the recenter button, dimmed, once the map is panned
            recenterFab?.show()
            // Half opacity marks the button as available but not active after a pan.
            recenterFab?.alpha = 0.5f


        }

        // Each observer uses viewLifecycleOwner, so it stops when the view is destroyed and is
        // registered again on the next onActivityCreated.
        mMapsModuleViewModel.getHighlightedPoiLiveData().observe(viewLifecycleOwner,
                mHighlightedPoiObserver)

        mMapsModuleViewModel.selectedPoiLiveData.observe(viewLifecycleOwner,
                mSelectedMapPoiWrapperObserver)

        mMapsModuleViewModel.fetchMapImageLiveData().observe(viewLifecycleOwner,
                mMapUrlsObserver)

        mMapsModuleViewModel.currentLocationLiveData.observe(viewLifecycleOwner,
                mUserPositionObserver)
    }

    /**
     * Stores the URLs so onStart can reapply them, then loads the image and waits for the ready
     * signal.
     */
    private fun updateMapImage(mapImageUri: String?, mapImagePreviewUri: String?) {
        Log.d(TAG, "_xxx_updateMapImage: ")
        this.mapImageUri = mapImageUri
        this.mapImagePreviewUri = mapImagePreviewUri

        val mapView = this.mapView
        mapView.setImage(mapImageUri, mapImagePreviewUri)
        mapView.mapReadyLiveData.observe(viewLifecycleOwner, Observer {
            isMapIsReady = true
            // Recentring here needs both stored tables; with either one empty the map keeps its
            // default view.
            if(mLastPositionMap.isNotEmpty() && mLastVenueZoom.isNotEmpty()){
                mapView.centerMapToCurrentPositionFab(true)
            }
        })
    }

    override fun onOrientationUpdate(orientationInRadians: Float) {
        mapView.setCurrentPositionOrientation(orientationInRadians)
    }

    override fun onLocationUpdate(position: Position?) {
        mLastPosition = position

        // Positions outside the normalized 0..1 map range are treated as unknown
        if (position == null || position.x !in 0.0..1.0 || position.y !in 0.0..1.0){
            // For a null or out-of-range position, for example x = 1.2, the user position is not
            // forwarded; if the map is ready, the first-load branches centre on the stored point
            // and zoom for currentVenueId instead.
            if (isMapIsReady){
                if (isMapsModuleFirstLoading) {
                    isMapsModuleFirstLoading = false
                    listener?.isNotFirst()
                    // post defers the call to the view's message queue, so it runs after the
                    // pending layout; the marker is then cleared with setCurrentPosition(null).
                    mapView.post {
                        mapView.centerMapToCurrentPosition(true, mLastPositionMap, mLastVenueZoom, mapsDataProvider!!.currentVenueId)
                        mapView.setCurrentPosition(null)

                    }
                } else if (isFirstTE2Loading) {
                    mapView.post {
                        mapView.centerMapToCurrentPosition(true, mLastPositionMap, mLastVenueZoom, mapsDataProvider!!.currentVenueId)

                    }
                    isFirstTE2Loading = false
                }
            }

            return
        }



        // Only positions with both coordinates in 0..1 reach the view model.
        mMapsModuleViewModel.updateUserPosition(position)
        if(isMapIsReady){

            // The first valid position after the map is ready centres the map once; later
            // positions only update the view model.
            if(isMapsModuleFirstLoading) {
                isMapsModuleFirstLoading = false
                listener?.isNotFirst()
                mapView.post {
                    // First time
                    mapView.centerMapToCurrentPositionFab(true)

                }

                return
            } else if(isFirstTE2Loading){
                isMapsModuleFirstLoading = false
                listener?.isNotFirst()
                val activityName = activity?.javaClass?.simpleName
                // Centring is skipped when the host activity's simple class name matches this
                // string, but the flag is still cleared below.
                if (activityName != "WalkingDirectionsActivity") {
                    mapView.post { mapView.centerMapToCurrentPositionFab(true) }
                }
                isFirstTE2Loading = false
                return
            }
        }
    }

    override fun onLocationTurnedOff() {
    }

    override fun onLocationTurnedOn() {

    }

    /**
     * Draws the path at once if the map is ready, otherwise waits for the next ready emission.
     */
    fun showWalkingPathForPoi(walkingPath: List<Position>) {
        val mapView = this.mapView
        mapView.post {
            if (mapView.isMapReady) {
                mapView.showWalkingPath(walkingPath)
            } else {
                mapView.mapReadyLiveData.observe(viewLifecycleOwner, Observer {
                    mapView.showWalkingPath(walkingPath)
                })
            }
        }
    }

    fun selectPoi(poi: Poi) {
        val poiWrapper = MapPoiWrapper(poi).apply {
            // A drawable is loaded only when the POI has a marker icon and a data provider is set.
            if (poi.markerIcon != null) setDrawable(poi.markerIcon?.id?.let { mapsDataProvider?.loadDrawable(it) })
        }
        // Requests the walking path for the POI before publishing it as the selection.
        mMapsModuleViewModel.onPoiWalkingPath(poi)
        mMapsModuleViewModel.setSelectedPoi(poiWrapper)
    }

    /**
     * Keeps the wrapper so onStart can select it again after the fragment returns.
     */
    private fun selectPoiWrapper(poiWrapper: MapPoiWrapper) {
        mPoiWrapper = poiWrapper
        mMapsModuleViewModel.setSelectedPoi(poiWrapper)
    }

    override fun onPoiSelected(selectedPoi: MapPoiWrapper) {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reports visibility to the module singleton; does nothing if no instance exists.
        if(!hidden){
            MapsModule.getInstance()?.setMapIsVisible(true)
        } else {
            MapsModule.getInstance()?.setMapIsVisible(false)
        }
    }


    override fun onStart() {
        super.onStart()

        mMapsModuleViewModel.getHighlightedPoiLiveData().value?.let {
            if (mShouldRecenterMap) mapView.recenterMap()
        }

        // The replay is posted, so it runs after onStart returns.
        mLastPosition?.let { Handler().post { onLocationUpdate(it) } }

        mPoiWrapper?.let { selectPoiWrapper(it) }

        mapState?.let { mapView.setScaleAndCenter(it.scale, it.center) }

        // Re-applies the image only when both URLs are non-null, which also sets up a new ready
        // observer.
        mapImageUri?.let {
            mapImagePreviewUri?.let {
                updateMapImage(this.mapImageUri, this.mapImagePreviewUri)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Arms the one-time centring for the next ready location update.
        isFirstTE2Loading = true
        MapsModule.getInstance()?.setMapIsVisible(true)
    }

    override fun onPause() {
        super.onPause()
        MapsModule.getInstance()?.setMapIsVisible(true)
    }

    override fun onStop() {
        super.onStop()
        // Saved here and restored in onStart.
        mapState = mapView.state
    }

    /**
     * Creates the Glide request manager and circle-crop options only once, on the first call.
     */
    private fun initGlideIfNull() {
        if (mRequestManager == null) {
            mRequestManager = Glide.with(this)
        }
        if (mCircleRequestOptions == null) {
            mCircleRequestOptions = RequestOptions()
            mCircleRequestOptions!!.circleCrop()
        }
    }

    /**
     * Shared with the host activity, so other fragments of the same activity see the same state;
     * it can be read only once the fragment is attached.
     */
    private val mMapsModuleViewModel by activityViewModels<MapsModuleViewModel>()
}
