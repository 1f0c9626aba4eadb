/*
 * Stand-in for play-services-maps' map classes GoogleMap, UiSettings, CameraUpdate, CameraUpdateFactory
 * and MapView. The served ones hand every call to the map renderer inside Google Play services, which
 * this host does not have: MapsInitializer (the served one) answers that Play services are missing, no
 * map ever becomes ready and the factories throw "... is not initialized". Nothing is drawn here. MapView
 * creates one GoogleMap in onCreate and hands it to every getMapAsync caller. The map keeps what the app
 * sets on it: map type, my-location layer, markers, camera position, click listeners and the toolbar
 * setting. Camera moves finish at once. The click functions are what a finger's tap on the drawn map
 * does (the host's part): a marker tap calls the app's marker listener, else does the default (camera to
 * the marker, info window shown); a tap elsewhere calls the map click listener. LatLng, LatLngBounds,
 * MarkerOptions and OnMapReadyCallback are the served classes. Members the app does not call are left out.
 */
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    /** MAP_TYPE_NORMAL (1) until the app sets another. */
    var mapType = 1
    var isMyLocationEnabled = false
    val uiSettings = UiSettings()

    /** The markers on the map, oldest first. */
    val markers = mutableListOf<Marker>()

    /** Where the camera was last moved. */
    var camera: CameraUpdate? = null
        private set

    private var mapClickListener: OnMapClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers += it }

    fun clear() = markers.clear()

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun animateCamera(update: CameraUpdate, callback: CancelableCallback?) {
        camera = update
        callback?.onFinish()
    }

    /** A tap on [marker]. */
    fun click(marker: Marker) {
        if (markerClickListener?.onMarkerClick(marker) == true) return
        camera = CameraUpdate(marker.position, camera?.zoom, null, 0)
        marker.showInfoWindow()
    }

    /** A tap on the map at [point], away from the markers. */
    fun click(point: LatLng) = mapClickListener?.onMapClick(point)

    companion object {
        const val MAP_TYPE_HYBRID = 4
    }
}

class UiSettings internal constructor() {
    var isMapToolbarEnabled = true
}

/** A camera move: to [target] at [zoom], or to fit [bounds] with [padding] pixels around. */
class CameraUpdate internal constructor(val target: LatLng?, val zoom: Float?, val bounds: LatLngBounds?, val padding: Int)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom, null, 0)

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(null, null, bounds, padding)
}

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {

    private var map: GoogleMap? = null
    private val waiting = mutableListOf<OnMapReadyCallback>()

    /** [callback] gets the map once onCreate has made it (at once if it has). */
    fun getMapAsync(callback: OnMapReadyCallback) {
        map?.let { callback.onMapReady(it) } ?: waiting.add(callback)
    }

    fun onCreate(savedInstanceState: Bundle?) {
        val created = map ?: GoogleMap().also { map = it }
        waiting.toList().forEach { it.onMapReady(created) }
        waiting.clear()
    }

    // Nothing is drawn, so the lifecycle has nothing to start, stop or save.
    fun onStart() = Unit
    fun onResume() = Unit
    fun onPause() = Unit
    fun onLowMemory() = Unit
    fun onSaveInstanceState(outState: Bundle) = Unit

    fun onDestroy() {
        map = null
    }
}
