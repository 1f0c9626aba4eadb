/*
 * Matches each location update against a list of circular geofences and treats the first circle
 * that contains the point as a venue entry. On a match, it posts VENUE_ENTER into the shared
 * CurrentVenueIdLiveData singleton and reports the entry with the coordinates to TrackerModule.
 * Both steps are skipped when the current value already records entry into that same venue, so
 * repeated fixes inside one circle are reported once.
 */
package com.renvodex.android.te2.tracker.multivenue.observers

import android.location.Location
import android.util.Log
import androidx.lifecycle.Observer
import com.renvodex.android.te2.tracker.TrackerModule
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition
import com.renvodex.te2.core.model.GeofenceInfo

class GPSLocationObserver(private val geofenceInfoList: ArrayList<GeofenceInfo>?) : Observer<Location> {
    private val mCurrentVenueIdMutableLiveData: CurrentVenueIdLiveData

    init {
        mCurrentVenueIdMutableLiveData = CurrentVenueIdLiveData.instance
    }

    override fun onChanged(location: Location?) {

        if (location != null) {
            // A null result means no circle contains the point, so nothing is posted.
            val venueInLocationId = getVenueIdIfInLocation(location)
            val currentVenueTransition = mCurrentVenueIdMutableLiveData.value
            if (venueInLocationId != null && (currentVenueTransition == null || currentVenueTransition.boundaryTransition != VenueBoundaryTransition.VENUE_ENTER || currentVenueTransition.venueId != venueInLocationId)) {
                val vbTransition = VenueBoundaryTransition.Builder()
                        .setVenueId(venueInLocationId)
                        .setBoundaryTransition(VenueBoundaryTransition.VENUE_ENTER)
                        .build()
                Log.d(TAG, "onChanged: entering from GPS read $venueInLocationId")
                mCurrentVenueIdMutableLiveData.postValue(vbTransition)

                val trackerModule = TrackerModule.instance
                // Only called when a transition is posted, unlike the beacon observer, which
                // notifies on every beacon.
                trackerModule!!.onGeofenceEntered(venueInLocationId, location.latitude, location.longitude)
            }
        }
    }

    /**
     * Linear scan in list order: if circles overlap, the first listed match wins. A null list
     * always gives null.
     */
    private fun getVenueIdIfInLocation(location: Location): String? {
        if (geofenceInfoList == null) return null
        for (geofence in geofenceInfoList) {
            // The provider string only labels the Location; the distance does not use it.
            val venueLocation = Location("LocationTracker")
            venueLocation.latitude = geofence.latitude
            venueLocation.longitude = geofence.longitude

            // Only latitude and longitude are copied, so the input's other fields play no part in
            // the distance.
            val currentLocation = Location("LocationTracker")
            currentLocation.latitude = location.latitude
            currentLocation.longitude = location.longitude

            val distance = venueLocation.distanceTo(currentLocation)
            // The comparison is strict: with a radius of 100, a distance of 99.5 matches and
            // exactly 100 does not.
            if (distance < geofence.radius) {
                return geofence.venueId
            }
        }

        return null
    }

    companion object {

        private val TAG = GPSLocationObserver::class.java.simpleName
    }

}
