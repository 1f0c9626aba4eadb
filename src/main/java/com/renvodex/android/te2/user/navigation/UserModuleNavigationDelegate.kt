/*
 * Maps each UserModuleScreen to a destination id and an arguments bundle, then navigates.
 * Pre-sign-in and edit-profile use their Args classes' toBundle, while the account overview bundle
 * is built by hand with AccountOverviewFragment's key constants.
 */
package com.renvodex.android.te2.user.navigation

import androidx.navigation.NavController
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.fragment.AccountOverviewFragment
import com.renvodex.android.te2.user.fragment.EditProfileFragmentArgs
import com.renvodex.android.te2.user.fragment.PreSignInFragmentArgs
import android.os.Bundle

/**
 * Shows a user module screen in the host's user_module_navigation graph.
 */
class UserModuleNavigationDelegate(private val navController: NavController) {

    fun showScreen(screen: UserModuleScreen) {
        // navigate throws IllegalArgumentException when the current graph does not contain the
        // destination id.
        when (screen) {
            is UserModuleScreen.PreSignInScreen -> navController.navigate(R.id.preSignInFragment,
                    PreSignInFragmentArgs(true, screen.isComingFromMultiVenue).toBundle())
            is UserModuleScreen.AccountOverviewScreen -> navController.navigate(R.id.AccountOverviewFragment,
                    Bundle().apply {
                        putString(AccountOverviewFragment.ARGS_USER_UUID, screen.userUuid)
                        putBoolean(AccountOverviewFragment.ARGS_IS_COMING_FROM_MULTIVENUE_ACCOUNT, screen.isComingFromMultiVenue)
                    })
            is UserModuleScreen.EditProfileScreen -> navController.navigate(R.id.editProfileFragment,
                    EditProfileFragmentArgs(screen.userUuid, screen.isComingFromMultiVenue).toBundle())
        }
    }
}
