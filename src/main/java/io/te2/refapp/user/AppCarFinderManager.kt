/*
 * Keeps process-wide car finder state: the current venue id, empty until set, and whether the user
 * is in that venue.
 */
package io.te2.refapp.user

import androidx.fragment.app.Fragment
import biz.te2.carfinder.fragments.CarFinderFragment

/**
 * The app's access to the car finder screen, and the venue it is used in.
 */
object AppCarFinderManager {

    var currentVenueId: String = ""
        private set

    var isInVenue: Boolean = false
        private set

    /**
     * init and setCurrentVenue only replace the venue id; only setInVenue changes isInVenue.
     */
    fun init(venueId: String) {
        currentVenueId = venueId
    }

    fun setCurrentVenue(venueId: String) {
        currentVenueId = venueId
    }

    fun setInVenue(inVenue: Boolean, venueId: String) {
        currentVenueId = venueId
        isInVenue = inVenue
    }

    fun getCarFinderFragment(): Fragment? = CarFinderFragment.newInstance()

    fun isCarFinder(fragment: Fragment?): Boolean = fragment is CarFinderFragment
}
