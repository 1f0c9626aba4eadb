/*
 * Serves venue lookups through VenueModuleInteractor and turns the Firebase instance ID task into
 * a push token.
 */
package io.te2.defaults.modules

import com.google.firebase.iid.FirebaseInstanceId
import com.renvodex.android.te2.infos.dataprovider.InfoModuleInteractor
import com.renvodex.te2.core.model.Venue

class InfoModuleInteractorImpl : InfoModuleInteractor {

    override suspend fun fetchVenueInfo(): Venue? = VenueModuleInteractor.getCurrentVenue()

    override suspend fun fetchVenueInfo(venueId: String) = VenueModuleInteractor.getVenueById(venueId)

    /**
     * The mapped task yields null when the instance ID result is null.
     */
    override fun fetchPushToken() = FirebaseInstanceId.getInstance().instanceId.continueWith {
        it.result?.token
    }
}
