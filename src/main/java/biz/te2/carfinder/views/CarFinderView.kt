/*
 * Implemented by the car finder screen. CarFinderPresenterImpl calls clearMarkers before
 * showCarMarker and passes one location to moveMapToLocations, though it accepts several.
 */
package biz.te2.carfinder.views

import biz.te2.carfinder.models.ParkingLocation
import com.google.android.gms.maps.model.LatLng

/**
 * What the car finder presenter shows: the car's marker, the saved-location text or the save button.
 */
interface CarFinderView {
    fun showCarMarker(location: LatLng)
    fun clearMarkers()
    fun moveMapToLocations(vararg locations: LatLng)
    fun showSavedLocationText(carLocation: ParkingLocation)
    fun showSaveLocationButton()
}
