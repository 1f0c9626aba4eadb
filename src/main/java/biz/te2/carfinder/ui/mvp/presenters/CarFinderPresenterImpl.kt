/*
 * Drives a CarFinderView from CarFinderInteractorImpl. init shows either the stored spot or the
 * save button. Saving asks the interactor for a position; changing the spot clears storage and
 * markers. A successful save also asks the optional CarFinderListener to show bottom navigation,
 * and cancel stops a pending position request.
 */
package biz.te2.carfinder.ui.mvp.presenters

import android.util.Log
import biz.te2.carfinder.interfaces.CarFinderPresenter
import biz.te2.carfinder.models.ParkingLocation
import biz.te2.carfinder.ui.mvp.interactors.CarFinderInteractorImpl
import biz.te2.carfinder.views.CarFinderView
import com.google.android.gms.maps.model.LatLng
import com.renvodex.te2.core.carfinder.CarFinderListener

/**
 * Shows the saved parking spot (marker, map moved to it, saved-at text) or the save button, saves the
 * current position and forgets the spot when the user changes it.
 */
class CarFinderPresenterImpl(
        private val listener: CarFinderListener?,
        private val view: CarFinderView,
        private val interactor: CarFinderInteractorImpl
) : CarFinderPresenter {

    override fun init() {
        val saved = interactor.getSavedLocation()
        if (saved != null) showLocation(saved) else view.showSaveLocationButton()
    }

    override fun onSaveLocationClicked() {
        // The callback runs either inside this call or later on the main looper, when a new fix
        // arrives.
        interactor.saveCurrentLocation { location ->
            if (location != null) {
                showLocation(location)
                listener?.showBottomNavigation(true)
            } else {
                Log.d(TAG, "no position to save")
                view.showSaveLocationButton()
            }
        }
    }

    override fun onChangeLocationClicked() {
        interactor.clearSavedLocation()
        view.clearMarkers()
        view.showSaveLocationButton()
    }

    override fun onDirectionsClicked() {
        Log.d(TAG, "directions to ${interactor.getSavedLocation()}")
    }

    override fun onLocationViewed() {
        Log.d(TAG, "saved location viewed")
    }

    override fun cancel() {
        interactor.cancel()
    }

    private fun showLocation(location: ParkingLocation) {
        val latLng = LatLng(location.latitude, location.longitude)
        // Clearing first leaves exactly one car marker each time a spot is shown again.
        view.clearMarkers()
        view.showCarMarker(latLng)
        view.moveMapToLocations(latLng)
        view.showSavedLocationText(location)
    }

    companion object {
        private const val TAG = "CarFinderPresenter"
    }
}
