/*
 * Offers two navigation actions from the info detail screen by delegating to
 * MultiVenueNavGraphDirections. The private constructor leaves only the companion functions
 * usable.
 */
package io.te2.defaults.multivenue

import androidx.navigation.NavDirections

import io.te2.refapp.MultiVenueNavGraphDirections

class MultiVenueInfoDetailFragmentDirections private constructor() {
    companion object {
        /**
         * If the caller omits them, allowGuestEntry and the multi-venue flag are both true.
         */
        fun actionMultiVenueHomeFragmentToUserModuleNavigation(
                allowGuestEntry: Boolean = true,
                argsIsMultivenueIsComingFromMultiVenue: Boolean = true
        ): NavDirections =
                MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry, argsIsMultivenueIsComingFromMultiVenue)

        fun actionMultiVenueHomeFragment(): NavDirections = MultiVenueNavGraphDirections.actionMultiVenueHomeFragment()
    }
}
