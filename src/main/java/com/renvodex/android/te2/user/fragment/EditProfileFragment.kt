/*
 * Loads a user profile through userModuleController into an EditProfileViewModel, and
 * EditProfileViewBinding renders it and calls back into this fragment as its Presenter.
 * onViewCreated reads the arguments, then builds the view model, then the binding, and only after
 * that calls requestUserProfile, because onRetrieveProfile writes to the view model and rebinds.
 * Loading and saving run as coroutines on the lifecycle scope, with showLoading before the call
 * and hideLoading in a finally block. allowBackPress asks for confirmation when the view model
 * reports changes. After a save, the fragment either finishes the activity or pops the back stack,
 * depending on forceUserToCompleteProfile.
 */
package com.renvodex.android.te2.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.coroutineScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.activity.EditPasswordActivity
import com.renvodex.android.te2.user.analytics.UserAnalytics
import com.renvodex.android.te2.user.binding.EditProfileViewBinding
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.viewmodel.EditProfileViewModel
import com.renvodex.te2.core.fragment.BottomInfoFragment
import com.renvodex.te2.core.util.HtmlContentUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class EditProfileFragment : BaseSupportFragment(), EditProfileViewBinding.Presenter {

    /**
     * Set in onViewCreated. Any use before then throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: EditProfileViewModel
    private lateinit var binding: EditProfileViewBinding
    private var userId: String? = null
    private var isComingFromMultiVenue: Boolean = false
    /**
     * Copied into the binding, and decides how a successful save leaves the screen.
     */
    private var forceUserToCompleteProfile: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.te2_user_fragment_guest_profile, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.onAttachFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle, userId stays null and both flags stay false.
        arguments?.let {
            userId = it.getString(ARG_USER_UUID)
            isComingFromMultiVenue = it.getBoolean(EDIT_PROFILE_FRAGMENT_IS_COMING_FROM_MULTIVENUE)
            forceUserToCompleteProfile = it.getBoolean(ARG_FORCE_USER_TO_COMPLETE_PROFILE)
        }
        viewModel = EditProfileViewModel(resources)
        // Passing this as the Presenter routes the binding's save, password and tooltip callbacks
        // back to this fragment.
        binding = EditProfileViewBinding(view, viewModel, this).apply {
            forceUserToCompleteProfile = this@EditProfileFragment.forceUserToCompleteProfile
        }
        requestUserProfile()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UserAnalytics.sendUserAnalyticsItem(requireActivity(), UserAnalytics.UserAnalyticsItem.MeEdit)
    }

    override fun getAnalyticsEventKey(): String = "editProfile"

    override fun onResume() {
        super.onResume()
        userModuleController.showTitle(getString(R.string.te2_user_account_overview_title), true)
    }

    private fun requestUserProfile() {
        lifecycle.coroutineScope.launch {
            showLoading()
            try {
                // CancellationException is rethrown so that lifecycle cancellation ends the
                // coroutine instead of showing an error dialog. The finally block still hides the
                // loading state in every case.
                onRetrieveProfile(userModuleController.retrieveUserProfileAsync())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                showErrorDialog(e)
            } finally {
                hideLoading()
            }
        }
    }

    /**
     * A null profile is handed to setProfile unchanged. rebind then refreshes the views from the
     * view model.
     */
    private fun onRetrieveProfile(profile: UserProfile?) {
        viewModel.apply {
            setProfile(profile)
        }
        binding.rebind()
    }

    override fun onRequestEditPassword() {
        analyticsManager.registerClickEvent("editPassword")
        // Requires a user_id argument. Without one, the !! throws a NullPointerException.
        startActivity(EditPasswordActivity.createIntent(requireActivity(), userId!!, isComingFromMultiVenue))
    }

    override fun onRequestSaveProfile(profile: UserProfile) {
        lifecycle.coroutineScope.launch {
            showLoading()
            try {
                // Navigation happens only if the update returns without throwing. On failure the
                // screen stays open and shows the error dialog.
                userModuleController.updateUserProfileAsync(profile)
                // When completion is forced, the whole activity (a plain container, no nav
                // host) is closed; otherwise the back stack is popped.
                if (forceUserToCompleteProfile) {
                    requireActivity().finish()
                } else findNavController().popBackStack()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showErrorDialog(e)
            } finally {
                hideLoading()
            }
        }
    }

    override fun showDOBTooltip() {
        // Both tooltips share the title and the fragment tag and differ only in the description
        // string. The phone number is formatted into the message and also passed as the third
        // argument.
        BottomInfoFragment.newInstance(getString(R.string.contact_customer_support),
                getString(R.string.contact_customer_support_dob_description, viewModel.customerServicePhoneNumber), viewModel.customerServicePhoneNumber)
                .show(requireActivity().supportFragmentManager, "BottomInfoFragment")
    }

    override fun showNameLastNameTooltip() {
        BottomInfoFragment.newInstance(getString(R.string.contact_customer_support),
                getString(R.string.contact_customer_support_description, viewModel.customerServicePhoneNumber), viewModel.customerServicePhoneNumber)
                .show(requireActivity().supportFragmentManager, "BottomInfoFragment")
    }

    /**
     * Handles the navigation itself and returns nothing. With unsaved changes, the fragment pops
     * only after the user confirms with Yes.
     */
    fun allowBackPress() {
        if (viewModel.isProfileModified()) {
            val noString = resources.getString(R.string.no)
            MaterialAlertDialogBuilder(requireContext(), R.style.UserAlertDialogTheme)
                    .setTitle(R.string.te2_user_cancel_changes)
                    .setMessage(R.string.te2_user_cancel_changes_message)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        findNavController().popBackStack()
                    }
                    .setNegativeButton(HtmlContentUtils.fromHtml("<b>$noString</b>")) { _, _ ->
                    }.show()
        } else {
            findNavController().popBackStack()
        }
    }

    companion object {
        private const val EDIT_PROFILE_FRAGMENT_IS_COMING_FROM_MULTIVENUE = "isComingFromMultiVenue"
        private const val ARG_USER_UUID = "user_id"
        private const val ARG_FORCE_USER_TO_COMPLETE_PROFILE = "FORCE_USER_TO_COMPLETE_PROFILE"

        /**
         * These keys must match the ones read in onViewCreated, and EditProfileFragmentArgs'.
         */
        fun newInstance(userUuid: String, isComingFromMultiVenue: Boolean, forceUserToCompleteProfile: Boolean): EditProfileFragment = EditProfileFragment().apply {
            // The bundle keys are the companion constants, so onViewCreated reads exactly what is
            // written here.
            arguments = Bundle().apply {
                putString(ARG_USER_UUID, userUuid)
                putBoolean(EDIT_PROFILE_FRAGMENT_IS_COMING_FROM_MULTIVENUE, isComingFromMultiVenue)
                putBoolean(ARG_FORCE_USER_TO_COMPLETE_PROFILE, forceUserToCompleteProfile)
            }
        }
    }
}
