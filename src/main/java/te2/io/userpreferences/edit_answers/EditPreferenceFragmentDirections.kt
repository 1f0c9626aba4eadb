/*
 * Exposes two global Navigation actions from MultiVenueNavGraphDirections under this fragment's
 * name. The private constructor leaves only the companion functions.
 */
package te2.io.userpreferences.edit_answers

import androidx.navigation.NavDirections
import io.te2.refapp.MultiVenueNavGraphDirections

class EditPreferenceFragmentDirections private constructor() {
    companion object {
        /**
         * Both flags default to true when the caller omits them.
         */
        fun actionMultiVenueHomeFragmentToUserModuleNavigation(
            allowGuestEntry: Boolean = true,
            argsIsMultivenueIsComingFromMultiVenue: Boolean = true
        ): NavDirections = MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry, argsIsMultivenueIsComingFromMultiVenue)

        fun actionMultiVenueHomeFragment(): NavDirections = MultiVenueNavGraphDirections.actionMultiVenueHomeFragment()
    }
}
