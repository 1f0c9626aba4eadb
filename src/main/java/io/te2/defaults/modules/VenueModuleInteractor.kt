/*
 * Thin suspend wrappers over VenueModule.instance for venue lookups and the current venue's time
 * zone.
 */
package io.te2.defaults.modules

import com.renvodex.android.te2.venue.VenueModule

object VenueModuleInteractor {

    suspend fun getCurrentVenue() = VenueModule.instance.getCurrentVenue()

    suspend fun getVenueById(venueId: String) = VenueModule.instance.getVenueById(venueId)

    /**
     * Returns null when there is no current venue.
     */
    suspend fun getVenueTimeZone(): String? {
        return VenueModule.instance.getCurrentVenue()?.timeZone
    }
}
