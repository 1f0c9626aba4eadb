/*
 * Answers each question from app-wide singletons at call time, so results follow the current
 * sign-in state and venue, and the venue may be null.
 */
package io.te2.defaults

import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.te2.core.model.Venue
import io.te2.qsmart.QSmartModule

/**
 * What the queueing module asks of the app: the user's sign-in state and the current venue.
 */
class QSmartModuleBridge : QSmartModule.QSmartModuleAppRepositoryBridge {

    override suspend fun isUserSignedIn(): Boolean = BaseApplication.instance.authManager.isUserSignedInAsync()

    override suspend fun fetchVenue(): Venue? = VenueModule.getInstance().getCurrentVenue()
}
