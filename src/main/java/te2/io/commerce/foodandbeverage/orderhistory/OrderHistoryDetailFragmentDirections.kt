/*
 * Exposes two multi-venue global navigation actions from this screen's destination by forwarding
 * each call unchanged to MultiVenueNavGraphDirections.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import androidx.navigation.NavDirections
import io.te2.refapp.MultiVenueNavGraphDirections

public class OrderHistoryDetailFragmentDirections private constructor() {
  public companion object {
    /**
     * Both flags default to true when the caller omits them.
     */
    public fun actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry: Boolean = true,
      argsIsMultivenueIsComingFromMultiVenue: Boolean = true): NavDirections =
        MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry,
        argsIsMultivenueIsComingFromMultiVenue)

    public fun actionMultiVenueHomeFragment(): NavDirections =
        MultiVenueNavGraphDirections.actionMultiVenueHomeFragment()
  }
}
