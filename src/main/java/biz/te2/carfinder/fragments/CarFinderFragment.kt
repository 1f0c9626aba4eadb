/*
 * Shows a map screen where the user saves where the car is parked and later finds it and gets
 * directions back to it. The fragment forwards each button press to a presenter built in
 * onCreateView, and the presenter calls back through the CarFinderView methods to draw markers,
 * move the camera and switch between the save-location and saved-location layouts. A string flag
 * with the values SEEN and UNSEEN in a private preferences file decides whether the instruction
 * header and footer show. The MapView gets every lifecycle call from the fragment, and googleMap
 * stays null until onMapReady runs, so the presenter callbacks that draw on the map need the map
 * to be ready first.
 */
package biz.te2.carfinder.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import biz.te2.carfinder.R
import biz.te2.carfinder.analytics.CarFinderAnalytics
import biz.te2.carfinder.interfaces.CarFinderPresenter
import biz.te2.carfinder.models.ParkingLocation
import biz.te2.carfinder.ui.BaseFragment
import biz.te2.carfinder.ui.mvp.interactors.CarFinderInteractorImpl
import biz.te2.carfinder.ui.mvp.presenters.CarFinderPresenterImpl
import biz.te2.carfinder.util.LocationSettingsUtil
import biz.te2.carfinder.util.PreferenceUtils
import biz.te2.carfinder.views.CarFinderView

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.renvodex.te2.core.carfinder.CarFinderListener

import javax.inject.Inject

import net.danlew.android.joda.JodaTimeAndroid

/**
 * The car finder fragment.
 */
class CarFinderFragment : BaseFragment(), CarFinderView, OnMapReadyCallback {
    /**
     * Icon built from the plain circle drawable the last time showCarMarker ran.
     */
    private var carIconWithoutBorder: BitmapDescriptor? = null
    /**
     * Set only in onMapReady, which getMapAsync triggers, and null before that.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var instructionLayout: RelativeLayout
    private lateinit var footerLayout: RelativeLayout
    private lateinit var parkedHereText: TextView
    private var carMarker: Marker? = null
    /**
     * Position of the saved car; marker clicks and directions compare against it or read it.
     */
    private var markerLocation: LatLng? = null
    private lateinit var instructionTextTitle: TextView
    private lateinit var instructionTextDescription: TextView
    /**
     * Becomes true only at the end of onCreateView, after initUI has already run with it still
     * false.
     */
    private var isInstructionTextEnabled: Boolean = false
    private var sharedPrefs: SharedPreferences? = null
    private lateinit var changeLocationButton: TextView
    private lateinit var directionsButton: ImageButton
    private lateinit var locationSaveTimeText: TextView
    private lateinit var changeLocationView: View
    private lateinit var saveLocationButton: Button
    private var mapView: MapView? = null

    /**
     * Runs the delayed presenter start in onStart; onDestroyView removes its pending callback.
     */
    private val handler = Handler()
    /**
     * Set when the GPS prompt is shown, so the next onStart waits before starting the presenter;
     * nothing in this class sets it back to false.
     */
    private var openedLocationSettings: Boolean = false

    private var listener: CarFinderListener? = null

    @Inject
    internal lateinit var presenter: CarFinderPresenter

    override val title: Int = R.string.menu_car_finder

    /**
     * The host activity must implement CarFinderListener, or attaching fails with
     * ClassCastException; the listener then receives showBottomNavigation calls and is passed to
     * the presenter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is CarFinderListener) {
            throw ClassCastException("${requireContext()} must implement CarFinderListener")
        }
        listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initializes the Joda-Time library with this context before any view code runs.
        JodaTimeAndroid.init(context)
    }

    /**
     * Inflates the layout, binds views and click handlers, creates the presenter and requests the
     * map. getMapAsync answers later, so the map is not ready when this returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_car_finder, container, false)

        mapView = view.findViewById(R.id.map_car_finder) as MapView
        locationSaveTimeText = view.findViewById(R.id.text_location_saved_at) as TextView
        saveLocationButton = view.findViewById(R.id.button_save_location) as Button
        saveLocationButton.setOnClickListener {  onSaveLocationClicked() }

        changeLocationButton = view.findViewById(R.id.button_change_location) as TextView
        changeLocationButton.setOnClickListener { onChangeLocationClicked() }
        changeLocationView = view.findViewById(R.id.layout_saved_location) as View
        parkedHereText = view.findViewById(R.id.parked_here_text_view) as TextView
        instructionLayout = view.findViewById(R.id.instruction_text) as RelativeLayout
        instructionTextTitle = view.findViewById(R.id.instruction_text_title) as TextView
        instructionTextDescription = view.findViewById(R.id.instruction_text_description) as TextView
        footerLayout = view.findViewById(R.id.footer_layout) as RelativeLayout
        directionsButton = view.findViewById(R.id.button_directions) as ImageButton
        directionsButton.setOnClickListener { onDirectionsClicked() }

        // The preferences file is named after TAG and is private to the app; the same object goes
        // to the interactor below.
        sharedPrefs = requireActivity().getSharedPreferences(biz.te2.carfinder.fragments.CarFinderFragment.TAG, Context.MODE_PRIVATE)

        // Runs while isInstructionTextEnabled is still false, so initUI always hides the
        // instruction layout on first creation.
        initUI()

        // The presenter is built here with this fragment as its view, and it replaces whatever the
        // injected field held.
        presenter = CarFinderPresenterImpl(listener, this,
                CarFinderInteractorImpl(activity, sharedPrefs, null))

        mapView!!.getMapAsync(this)

        isInstructionTextEnabled = true

        return view
    }

    /**
     * Forwards onCreate to the MapView along with any map state saved under MAPVIEW_BUNDLE_KEY;
     * failures are printed and otherwise ignored.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var mapViewBundle: Bundle? = null
        try {
            MapsInitializer.initialize(requireContext())
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY)
            }
            mapView?.onCreate(mapViewBundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * showSaveLocationButton first makes the footer visible, and then the flag checks below hide
     * parts again. With the flag off or SEEN the header is hidden, and only with SEEN is the
     * footer hidden too.
     */
    private fun initUI() {
        saveLocationButton.text = getString(R.string.save_my_location)
        changeLocationButton.text = getString(R.string.change_parking_location)
        parkedHereText.text = getString(R.string.your_vehicle)
        showSaveLocationButton()
        // A missing preference reads as UNSEEN, so a fresh install keeps the footer.
        if (!isInstructionTextEnabled || SEEN == sharedPrefs!!.getString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, UNSEEN)) {
            Log.d(TAG, "Hiding the instruction layout")
            instructionLayout.visibility = View.GONE
            if (SEEN == sharedPrefs!!.getString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, UNSEEN)) {
                Log.d(TAG, "Hiding the footer layout")
                footerLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Uses a hybrid map, and turns on the my-location layer only once fine location permission is
     * granted, since the Maps SDK refuses it without that permission.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        mapView = requireActivity().findViewById(R.id.map_car_finder) as MapView
        googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID

        if(hasLocationPermission()){
            googleMap.isMyLocationEnabled = true
        }
    }

    /**
     * Checks in order permission, then device location setting, then hands off to the presenter;
     * only the last case saves anything.
     */
    private fun onSaveLocationClicked() {
        if (!hasLocationPermission()) {
            Log.d(TAG, "Do not have location permission")
            // Runtime permission requests exist from API 23; below that, the permission is granted
            // at install, so this branch is not reached.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION_ACCESS_FINE_LOCATION)
            }
        } else if (!LocationSettingsUtil.isLocationEnabled(requireActivity())) {
            LocationSettingsUtil.displayPromptForEnablingGPS(activity)
        } else {
            presenter.onSaveLocationClicked()
        }
    }

    /**
     * Throws if no car marker has been shown. It tries an explicit Google Maps navigation intent
     * to the saved coordinates with walking mode, then a generic chooser, then a toast. The
     * presenter is told about the click whichever path ran.
     */
    private fun onDirectionsClicked() {
        val location = markerLocation ?: throw IllegalStateException("MarkerLocation must not be null when calling onDirections clicked")
        // For example a car at 51.5,-0.12 gives google.navigation:?q=51.5%2C-0.12&mode=w, since
        // the comma is percent-encoded.
        val uri = Uri.Builder()
                .scheme("google.navigation")
                .appendQueryParameter("q", "${location.latitude},${location.longitude}")
                .appendQueryParameter("mode", "w")
                .build()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException){
            // If no app satisfies the google.navigation protocol, fallback to other app options
            try {
                // Attempt to start an activity that can handle the Uri
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                val title = getString(R.string.launch_maps)
                // Always use string resources for UI text.
                startActivity(Intent.createChooser(intent, title))
            } catch (e: ActivityNotFoundException) {
                val text = getString(R.string.no_maps_notification)
                Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            }
        }

        presenter.onDirectionsClicked()
    }

    /**
     * Marks the saved-location header as shown so showSavedLocationText and initUI hide it
     * afterwards.
     */
    private fun setHasUserSeenCarFinderLocation() {
        sharedPrefs!!.edit().putString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, SEEN).apply()
    }

    private fun hasLocationPermission() : Boolean {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns the screen to save mode. It restores the old header height, shows the save button,
     * footer and bottom navigation, and resets the flag to UNSEEN so the next saved location shows
     * its header again.
     */
    private fun onChangeLocationClicked() {
        Log.d(TAG, "onChangeLocationClicked()")
        presenter.onChangeLocationClicked()
        val height = resources.getDimension(R.dimen.instruction_text_old_height).toInt()
        instructionLayout.layoutParams.height = height
        instructionLayout.invalidate()
        saveLocationButton.visibility = View.VISIBLE

        footerLayout.visibility = View.VISIBLE
        listener?.showBottomNavigation(true)

        directionsButton.visibility = View.GONE

        sharedPrefs!!.edit().putString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, UNSEEN).apply()

    }

    /**
     * The location is stored before the activity check, so marker clicks and directions can use it
     * even when no icon is drawn. The marker is added without clearing earlier ones and needs
     * googleMap to be set.
     */
    override fun showCarMarker(location: LatLng) {
        this.markerLocation = location
        val activity = activity ?: return
        val drawable = ContextCompat.getDrawable(activity, R.drawable.carfinder_circle) ?: return
        val icon = getMarkerIconFromDrawable(drawable)
        carIconWithoutBorder = icon
        val options = MarkerOptions()
                .position(location)
                .icon(carIconWithoutBorder)
                .title(requireActivity().getString(R.string.your_vehicle))

        val marker = googleMap!!.addMarker(options)
        marker?.showInfoWindow()
        carMarker = marker
    }

    /**
     * Redraws the car marker without its border. Every marker on the map is cleared first, and
     * nothing happens without a saved location, a current marker or an activity.
     */
    private fun hideCarMarkerBorder() {
        val activity = activity
        if (markerLocation == null || carMarker == null || activity == null) {
            return
        }
        val drawable = ContextCompat.getDrawable(activity, R.drawable.carfinder_circle)!!
        val icon = getMarkerIconFromDrawable(drawable)
        val options = MarkerOptions()
                .position(markerLocation!!)
                .icon(icon)
                .title(requireActivity().getString(R.string.your_vehicle))
        clearMarkers()
        carMarker = googleMap!!.addMarker(options)
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap for a marker icon; a 48x48
     * drawable gives a 48x48 marker.
     */
    private fun getMarkerIconFromDrawable(drawable: Drawable): BitmapDescriptor {
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Removes every marker and overlay from the map, not only the car marker, and forgets the
     * marker reference.
     */
    override fun clearMarkers() {
        if (googleMap != null) {
            googleMap!!.clear()
        }
        carMarker = null
    }

    override fun moveMapToLocations(vararg locations: LatLng) {
        zoomToLocations(*locations)
    }


    /**
     * On the first call after a save (flag UNSEEN and a stored car location), it hides the footer,
     * shows the taller "saved" header with the creation time, and sets the flag to SEEN. Later
     * calls only hide the header. It then installs the map and marker listeners that toggle the
     * footer.
     */
    override fun showSavedLocationText(carLocation: ParkingLocation) {
        Log.d(TAG, "showSavedLocationText()")
        // The inner contains check repeats this condition, so the footer is always hidden in this
        // branch.
        if (UNSEEN == sharedPrefs!!.getString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, UNSEEN) && sharedPrefs!!.contains(KEY_CAR_LOCATION)) {
            Log.d(TAG, "showSavedLocationText() sharedPrefs flag is set to UNSEEN")
            if (sharedPrefs!!.contains(KEY_CAR_LOCATION)) {
                Log.d(TAG, "showSavedLocationText() hiding footer.")
                footerLayout.visibility = View.GONE
            }
            if (isInstructionTextEnabled) {
                instructionTextTitle.text = getString(R.string.your_vehicle_location_has_been_saved)
                instructionTextDescription.text = carLocation.getPrettyCreationTime(resources)

                val height = resources.getDimension(R.dimen.instruction_text_new_height).toInt()
                instructionLayout.layoutParams.height = height
                instructionLayout.invalidate()
                Log.d(TAG, "showSavedLocationText() showing header.")
                instructionLayout.visibility = View.VISIBLE
            }
            setHasUserSeenCarFinderLocation()
        } else {
            Log.d(TAG, "showSavedLocationText() sharedPrefs flag is set to: " + sharedPrefs!!.getString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, UNSEEN)!!)
            if (!isInstructionTextEnabled || sharedPrefs!!.getString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, UNSEEN) == SEEN) {
                Log.d(TAG, "showSavedLocationText() hiding header.")
                instructionLayout.visibility = View.GONE
            }
        }

        // A tap on the map closes the opened car details. This happens only when the footer is
        // showing and the flag is not UNSEEN, so the first-save footer state is left alone.
        googleMap!!.setOnMapClickListener({
            latLng ->
            if (footerLayout.visibility == View.VISIBLE && sharedPrefs!!.getString(HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY, UNSEEN) != UNSEEN) {
                footerLayout.visibility = View.GONE
                directionsButton.visibility = View.GONE
                hideCarMarkerBorder()
                listener!!.showBottomNavigation(true)
            }
        })
        // Tapping the car marker compares its position by value with markerLocation. It swaps in
        // the bordered icon, shows the footer with the save time and the directions button, and
        // hides the bottom navigation.
        googleMap!!.setOnMarkerClickListener({
            marker ->
            Log.d(TAG, "onMarkerClick markerLocation: ${markerLocation!!}")
            Log.d(TAG, "onMarkerClick marker.getPosition(): " + marker.position)
            if (marker.position == markerLocation) {
                if (isInstructionTextEnabled) {
                    instructionLayout.visibility = View.GONE
                }
                // INVISIBLE rather than GONE keeps the button's space in the footer layout.
                saveLocationButton.visibility = View.INVISIBLE
                directionsButton.visibility = View.VISIBLE

                footerLayout.visibility = View.VISIBLE
                directionsButton.visibility = View.VISIBLE
                listener!!.showBottomNavigation(false)

                locationSaveTimeText.text = carLocation.getPrettyCreationTime(resources)
                changeLocationView.visibility = View.VISIBLE


                val activity = activity
                val drawable = ContextCompat.getDrawable(activity!!, R.drawable.circle_with_border)!!
                val icon = getMarkerIconFromDrawable(drawable)
                val options = MarkerOptions()
                        .position(markerLocation!!)
                        .icon(icon)
                        .title(requireActivity().getString(R.string.your_vehicle))

                // Clearing before adding keeps a single car marker, since the bordered icon needs
                // a new marker.
                clearMarkers()
                carMarker = googleMap!!.addMarker(options)
                carMarker!!.showInfoWindow()
                // Hides the map toolbar, so the directions button is the way to navigate.
                googleMap!!.uiSettings.isMapToolbarEnabled = false
                CarFinderAnalytics.sendCarFinderAnalyticsItem(requireActivity(), CarFinderAnalytics.CarFinderAnalyticsItem.CarFinderReturned)
            }
            // Returning false lets the map also run its default marker behavior, centering the
            // camera and showing the info window.
            false
        })
        // Sends the saved event each time this callback runs, including repeat visits.
        activity?.let {
            CarFinderAnalytics.sendCarFinderAnalyticsItem(it, CarFinderAnalytics.CarFinderAnalyticsItem.CarFinderSaved)
        }
    }

    /**
     * Shows save mode, with the change-location row invisible and the save button and footer
     * visible, and stops any progress indicator. The generic instructions are filled in only when
     * the header is enabled.
     */
    override fun showSaveLocationButton() {
        hideProgress()
        changeLocationView.visibility = View.INVISIBLE
        saveLocationButton.visibility = View.VISIBLE

        footerLayout.visibility = View.VISIBLE

        if (isInstructionTextEnabled) {
            instructionTextTitle.setText(R.string.instructional_text_title)
            instructionTextDescription.text = getString(R.string.instructional_text_description)

            instructionLayout.visibility = View.VISIBLE
        }
        activity?.let {
            CarFinderAnalytics.sendCarFinderAnalyticsItem(it, CarFinderAnalytics.CarFinderAnalyticsItem.CarFinder)
        }
    }

    /**
     * Frames one location at zoom MAP_ZOOM. Two or more are framed inside their bounding box with
     * padding from resources. The progress indicator is hidden when the animation ends or is
     * cancelled, but stays up if the map is not ready.
     */
    private fun zoomToLocations(vararg locations: LatLng) {
        val cameraUpdate: CameraUpdate
        // Construct a CameraUpdate to either zoom to:
        //  - The single saved car location at MAP_ZOOM zoom. OR
        //  - All current locations within the bounds padding specified in dimens.xml
        val builder = LatLngBounds.Builder()
        for (locationItem in locations) {
            builder.include(locationItem)
        }

        // For example a car and the user's position give size 2 and take the bounds branch, while
        // the car alone gives size 1 and centers on it at zoom 18.
        if (locations.size == 1) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(locations[0], MAP_ZOOM.toFloat())
        } else {
            val padding = resources.getDimensionPixelSize(R.dimen.map_bounds_padding)
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
        }
        if (googleMap != null) {
            googleMap!!.animateCamera(cameraUpdate, object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    hideProgress()
                }

                override fun onCancel() {
                    Log.d(TAG, "zoomToLocations() cancelled for ${locations.size} location(s)")
                    hideProgress()
                }
            })
        }
    }

    /**
     * Starts the MapView, then picks one path. Without permission it requests it. With location
     * off it prompts and remembers that. After returning from that prompt it starts the presenter
     * with a delay and shows progress, and otherwise it starts the presenter at once.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()

        if (!hasLocationPermission()) {
            Log.d(TAG, "requestPermissions()")
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION_ACCESS_FINE_LOCATION)
            }
        } else if (!LocationSettingsUtil.isLocationEnabled(requireActivity())) {
            LocationSettingsUtil.displayPromptForEnablingGPS(activity)
            openedLocationSettings = true
        } else if (openedLocationSettings) {
            showProgress()
            // Waits INTERVAL, 2000 ms, before presenter.init, with progress showing meanwhile.
            handler.postDelayed(initPresenterRunnable, INTERVAL)
        } else {
            presenter.init()
        }
    }

    /**
     * Kept as a field so onDestroyView can remove this exact callback from the handler.
     */
    private val initPresenterRunnable = Runnable {
        presenter.init()
    }

    /**
     * Handles only this fragment's location request code, and other codes are ignored. A grant
     * continues like onStart, while a denial or a cancelled dialog stores true under
     * "userDeniedLocationPermission".
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "requestPermissions() requestCode: " + requestCode)

        when(requestCode){
            REQUEST_PERMISSION_ACCESS_FINE_LOCATION ->{
                Log.d(TAG, "requestPermissions() location requestCode")
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!LocationSettingsUtil.isLocationEnabled(requireActivity())) {
                        LocationSettingsUtil.displayPromptForEnablingGPS(activity)
                        openedLocationSettings = true
                    } else {
                        presenter.init()
                    }
                    // Safe-call because the map may still be loading; onMapReady checks the
                    // permission again.
                    googleMap?.isMyLocationEnabled = true
                } else {
                    PreferenceUtils.saveBooleanToPreferences(activity, true, "userDeniedLocationPermission")
                }
                return
            }
        }
    }

    /**
     * The presenter hears about the viewed location only when a car location key exists in this
     * fragment's preferences; the options menu is rebuilt on every resume.
     */
    override fun onResume() {
        mapView?.onResume()
        if(sharedPrefs!!.contains(KEY_CAR_LOCATION)) {
            presenter.onLocationViewed()
        }
        activity?.invalidateOptionsMenu()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    /**
     * Stores the MapView state in its own nested bundle under MAPVIEW_BUNDLE_KEY, which
     * onActivityCreated reads back; an existing nested bundle is reused.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            var mapViewBundle: Bundle? = outState.getBundle(MAPVIEW_BUNDLE_KEY)
            if (mapViewBundle == null) {
                mapViewBundle = Bundle()
                outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle)
            }
            mapView!!.onSaveInstanceState(mapViewBundle)
        } catch (e: Exception) {
            Log.e(TAG, "onSaveInstanceState() exception: " + e.message)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        mapView!!.onLowMemory()
        super.onLowMemory()
    }

    /**
     * Destroys the map, drops the pending delayed init so it cannot run after the view is gone,
     * cancels the presenter's work and hides progress.
     */
    override fun onDestroyView() {
        mapView!!.onDestroy()
        handler.removeCallbacks(initPresenterRunnable)
        presenter.cancel()
        hideProgress()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "CarFinderFragment"
        /**
         * Zoom level used when framing a single location.
         */
        private const val MAP_ZOOM = 18
        /**
         * Delay in milliseconds before the presenter starts after a return from the location
         * settings prompt.
         */
        private const val DELAY_MILLIS = 2000
        /**
         * Preference key for the SEEN/UNSEEN flag; a missing key reads as UNSEEN everywhere in
         * this class.
         */
        private const val HAS_USER_SEEN_CAR_FINDER_LOCATION_KEY = "has_user_seen_car_finder_location"
        private const val SEEN = "SEEN"
        private const val UNSEEN = "UNSEEN"
        // Request code for the fine location permission request
        private const val REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 43
        private const val MAPVIEW_BUNDLE_KEY = "MapViewBundleKey"
        /**
         * Preference key checked for the presence of a saved car location.
         */
        private const val KEY_CAR_LOCATION = "saved car location"
        private const val INTERVAL = DELAY_MILLIS.toLong()

        fun newInstance(): CarFinderFragment {
            return CarFinderFragment()
        }
    }

}
