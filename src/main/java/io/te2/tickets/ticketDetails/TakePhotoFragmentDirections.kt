/*
 * Gives this screen access to two global actions by delegating to MultiVenueNavGraphDirections.
 * Both boolean arguments of the first action default to true.
 */
package io.te2.tickets.ticketDetails

import androidx.navigation.NavDirections

import io.te2.refapp.MultiVenueNavGraphDirections

class TakePhotoFragmentDirections private constructor() {
  companion object {
    fun actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry: Boolean = true,
        argsIsMultivenueIsComingFromMultiVenue: Boolean = true): NavDirections =
        MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry,
        argsIsMultivenueIsComingFromMultiVenue)

    /**
     * This action takes no arguments.
     */
    fun actionMultiVenueHomeFragment(): NavDirections =
        MultiVenueNavGraphDirections.actionMultiVenueHomeFragment()
  }
}
