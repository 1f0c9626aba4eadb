/*
 * Answers the maps module's venue request with VenueModuleInteractor's current venue, which may be
 * null.
 */
package io.te2.defaults.modules

import com.renvodex.android.te2.maps.dataprovider.MapsModuleInteractor
import com.renvodex.te2.core.model.Venue

class MapsModuleInteractorImpl : MapsModuleInteractor {

    override suspend fun fetchVenueInfo(): Venue? = VenueModuleInteractor.getCurrentVenue()
}
