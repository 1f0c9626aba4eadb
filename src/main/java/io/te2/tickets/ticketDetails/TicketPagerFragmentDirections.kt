/*
 * Exposes two navigation actions for this screen by forwarding to the graph-level directions,
 * keeping both flags defaulting to true; the private constructor leaves only the companion usable.
 */
package io.te2.tickets.ticketDetails

import androidx.navigation.NavDirections

import io.te2.refapp.MultiVenueNavGraphDirections

class TicketPagerFragmentDirections private constructor() {
    companion object {
        fun actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry: Boolean = true, argsIsMultivenueIsComingFromMultiVenue: Boolean = true): NavDirections = MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry, argsIsMultivenueIsComingFromMultiVenue)
        fun actionMultiVenueHomeFragment(): NavDirections = MultiVenueNavGraphDirections.actionMultiVenueHomeFragment()
    }
}
