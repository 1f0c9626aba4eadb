/*
 * Stand-in for play-services-maps' Marker, BitmapDescriptor and BitmapDescriptorFactory, which hand their
 * work to the map renderer inside Google Play services (absent on this host: "IBitmapDescriptorFactory is
 * not initialized"). A BitmapDescriptor holds its bitmap; a Marker holds what its MarkerOptions set, for
 * the stand-in GoogleMap (see GoogleMap.kt beside this package). Members the app does not call are left out.
 */
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}

class Marker internal constructor(options: MarkerOptions) {
    val position: LatLng = options.position
    val title: String? = options.title
    val icon: BitmapDescriptor? = options.icon

    var isInfoWindowShown = false
        private set

    fun showInfoWindow() {
        isInfoWindowShown = true
    }
}
