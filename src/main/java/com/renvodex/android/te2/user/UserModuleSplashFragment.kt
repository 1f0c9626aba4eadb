/*
 * Picks the user module's first screen each time the fragment resumes. Creating the view reads the
 * multi-venue flag from the arguments. Each resume then refreshes order history, loads the cached
 * user UUID into userUid, logs a page view, asks the host activity to show the matching screen and
 * finally acts on the controller's sign-in verdict. The host activity must implement
 * UserModuleNavigationListener, because it is cast to that type.
 */
package com.renvodex.android.te2.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvodex.android.te2.user.analytics.AnalyticsManager
import com.renvodex.android.te2.user.analytics.UsersPayload
import com.renvodex.android.te2.user.navigation.UserModuleNavigationListener
import com.renvodex.android.te2.user.navigation.UserModuleScreen
import com.renvodex.te2.core.model.TransactionResponse
import kotlinx.coroutines.launch

class UserModuleSplashFragment : Fragment() {

    private var allowGuestEntry = false
    private var userUid: String? = null
    private var isComingFromMultiVenue = false

    /**
     * Both fields are resolved when the fragment object is constructed, so the UserModule
     * singleton must be set up before newInstance or any other construction runs.
     */
    private val userModuleController = UserModule.getInstance().userModuleController
    private val analyticsManager = AnalyticsManager(UserModule.getInstance().analyticsEventSubject)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // newInstance never stores ARGS_USER_UID, so userUid stays null here unless another caller
        // supplies that key; loadUserUuid overwrites it either way.
        arguments?.run {
            allowGuestEntry = getBoolean(ARGS_ALLOW_GUEST_ENTRY, false)
            userUid = getString(ARGS_USER_UID)
            isComingFromMultiVenue = getBoolean(ARGS_IS_MULTIVENUE, false)
        }

        return inflater.inflate(R.layout.user_module_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Bound to the fragment's lifecycle scope, so the whole refresh-and-route sequence repeats
        // on every resume.
        lifecycleScope.launch {
            // Refresh the order history before reading the cached user UUID
            val userModuleAppRepositoryBridge = UserModule.getInstance().getUserModuleAppRepositoryBridge()
            userModuleAppRepositoryBridge.refreshOrderHistoryData()

            loadUserUuid()
        }
    }

    /**
     * Loads the cached UUID of the user and, if the fragment is visible,
     * shows the matching screen.
     */
    private suspend fun loadUserUuid() {
        // A failed cache read clears userUid and stops before logging, navigation or the sign-in
        // check.
        try {
            userUid = userModuleController.fetchUserUuidFromCache()
        } catch (e: Exception) {
            e.printStackTrace()
            userUid = null
            return
        }

        // The fragment may have been hidden or detached while the suspending calls ran; in that
        // case nothing is logged, shown or prompted.
        if (!isVisible) return

        analyticsManager.registerPageViewEvent("module",
            UsersPayload.builder().setUserUuid(userUid).build())
        refreshScreen()
        showSignInDeniedDialog()
    }

    private fun refreshScreen() {
        showFragmentForScreen(determineScreen(userUid))
    }

    private fun showFragmentForScreen(screen: UserModuleScreen) {
        (activity as UserModuleNavigationListener).showUserModuleScreen(screen)
    }

    private fun showSignInDeniedDialog() {
        // A null verdict means no prompt, and statuses other than ADVISED and DENIED are ignored.
        val response = userModuleController.shouldSignInUser() ?: return
        when (response.status) {
            TransactionResponse.Permission.ADVISED -> {
                // The dialog cannot be cancelled, so the user must answer: No finishes the
                // activity and reports signInDenied, while Yes reports signInForced.
                val builder = AlertDialog.Builder(requireActivity())
                    .setTitle(response.title)
                    .setMessage(response.message)
                    .setNegativeButton(getString(R.string.no)) { _, _ ->
                        requireActivity().finish()
                        userModuleController.signInDenied()
                    }
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        userModuleController.signInForced()
                    }
                    .setCancelable(false)
                builder.show()
            }
            // Denial skips the dialog and closes the activity at once.
            TransactionResponse.Permission.DENIED -> {
                requireActivity().finish()
                userModuleController.signInDenied()
            }
            else -> {
                // Do nothing
            }
        }
    }

    private fun determineScreen(userUid: String?): UserModuleScreen {
        // A null or empty UUID counts as signed out: "" gives PreSignInScreen(flag), while "u1"
        // gives AccountOverviewScreen("u1", flag).
        return if (!userUid.isNullOrEmpty()) {
            UserModuleScreen.AccountOverviewScreen(userUid, isComingFromMultiVenue)
        } else {
            UserModuleScreen.PreSignInScreen(isComingFromMultiVenue)
        }
    }

    companion object {

        const val ARGS_USER_UID = "ARGS_USER_UID"
        /**
         * These key strings match the ones UserModuleSplashFragmentArgs writes and reads, so
         * either can build the fragment's arguments.
         */
        private const val ARGS_ALLOW_GUEST_ENTRY = "allowGuestEntry"
        private const val ARGS_IS_MULTIVENUE = "args_is_multivenue_isComingFromMultiVenue"

        fun newInstance(
            allowGuestEntry: Boolean,
            isComingFromMultiVenue: Boolean
        ) = UserModuleSplashFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARGS_ALLOW_GUEST_ENTRY, allowGuestEntry)
                putBoolean(ARGS_IS_MULTIVENUE, isComingFromMultiVenue)
            }
        }
    }

}
