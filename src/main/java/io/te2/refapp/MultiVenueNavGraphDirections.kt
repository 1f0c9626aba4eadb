/*
 * Navigation directions for the multi-venue home destination, created only through the companion's
 * factory methods because the constructor is private. Two actions carry no arguments; the
 * user-module action packs two booleans, both true by default, into a Bundle.
 */
package io.te2.refapp

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MultiVenueNavGraphDirections private constructor() {
  private data class ActionMultiVenueHomeFragmentToUserModuleNavigation(
    val allowGuestEntry: Boolean = true,
    val argsIsMultivenueIsComingFromMultiVenue: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_multiVenueHomeFragment_to_user_module_navigation
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Keys must match the argument names declared in the navigation graph for the target
        // destination; a fresh Bundle is built on each access of arguments.
        result.putBoolean("allowGuestEntry", this.allowGuestEntry)
        result.putBoolean("args_is_multivenue_isComingFromMultiVenue",
            this.argsIsMultivenueIsComingFromMultiVenue)
        return result
      }
  }

  companion object {
    public fun actionMultiVenueHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_multiVenueHomeFragment)

    public fun actionMultiVenueHomeFragmentToInfoListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_multiVenueHomeFragment_to_infoListFragment)

    public fun actionMultiVenueHomeFragmentToUserModuleNavigation(
      allowGuestEntry: Boolean = true,
      argsIsMultivenueIsComingFromMultiVenue: Boolean = true
    ): NavDirections =
        ActionMultiVenueHomeFragmentToUserModuleNavigation(allowGuestEntry,
        argsIsMultivenueIsComingFromMultiVenue)
  }
}
