/*
 * Exposes two navigation actions by forwarding to MultiVenueNavGraphDirections; the private
 * constructor leaves the companion functions as the only entry points.
 */
package io.te2.tickets.addTickets

import androidx.navigation.NavDirections
import io.te2.refapp.MultiVenueNavGraphDirections

class AddManualTicketFragmentLegacyDirections private constructor() {
    companion object {
        /**
         * Passes true for both arguments unless the caller overrides them, so a bare call still
         * yields a complete NavDirections.
         */
        fun actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry: Boolean = true,
                                                               argsIsMultivenueIsComingFromMultiVenue: Boolean = true): NavDirections =
                MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry, argsIsMultivenueIsComingFromMultiVenue)

        fun actionMultiVenueHomeFragment(): NavDirections =
                MultiVenueNavGraphDirections.actionMultiVenueHomeFragment()
    }
}
