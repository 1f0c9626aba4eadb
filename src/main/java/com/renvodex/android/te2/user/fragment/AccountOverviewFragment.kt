/*
 * Shows the signed-in user's account overview: a greeting with the display name, an edit-profile
 * link and a list of plugin sections in a RecyclerView. onViewCreated builds an
 * AccountOverviewViewModel from the controller's plugin provider, observes its preferences-changed
 * LiveData and calls rebindPlugins. onResume then fetches the profile in a coroutine and observes
 * the venue user preferences, and both paths call rebindPlugins again. rebindPlugins rebuilds the
 * adapter only when the plugin section list changes, then reapplies any stored preferences.
 * Edit-profile and sign-out requests go through the nested listener, which holds the navigation
 * host and the fragment weakly.
 */
package com.renvodex.android.te2.user.fragment

import android.app.Activity
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.login.LoginManager
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.UserModuleViewModel
import com.renvodex.android.te2.user.adapter.AccountOverviewPluginAdapter
import com.renvodex.android.te2.user.analytics.UserAnalytics
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.navigation.UserModuleNavigationListener
import com.renvodex.android.te2.user.navigation.UserModuleScreen
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.android.te2.user.plugin.PluginProvider
import com.renvodex.android.te2.user.viewmodel.AccountOverviewViewModel
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.userpreferences.UserPreference

import io.te2.usercore.PluginListener

import java.lang.ref.WeakReference

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Fragment for observing the account overview
 */
class AccountOverviewFragment : BaseSupportFragment() {
    /**
     * activityViewModels scopes this to the host activity, so other fragments of that activity get
     * the same instance and its logout state.
     */
    private val userModuleViewModel: UserModuleViewModel by activityViewModels()

    /**
     * Handles the selections for editing the profile or signing out
     */
    class AccountOverviewViewEditSignOutListener constructor(
            private val userModuleNavigationListener: WeakReference<UserModuleNavigationListener>,
            private val accountOverviewFragmentWeakReference: WeakReference<AccountOverviewFragment>,
            private val userId: String?) {
        // Does nothing if the navigation host has been garbage collected or no user id was passed
        // in the arguments.
        fun onEditProfileRequested(isComingFromMultiVenue: Boolean) {
            val userModuleNavigationListenerRef: UserModuleNavigationListener = userModuleNavigationListener.get() ?: return
            val userId: String = this.userId ?: return
            userModuleNavigationListenerRef.showUserModuleScreen(UserModuleScreen.EditProfileScreen(userId,
                    isComingFromMultiVenue))
        }

        // Does nothing once the fragment is collected. Otherwise it first marks logout on the
        // shared view-model, signs out of Facebook only when the config enables it, notifies the
        // controller, logs the click, and pops the back stack last.
        fun onSignOutRequested() {
            val accountOverviewFragment: AccountOverviewFragment = accountOverviewFragmentWeakReference.get() ?: return
            accountOverviewFragment.userModuleViewModel.logoutSuccess()
            if (accountOverviewFragment.userModuleController.userModuleConfig.isFacebookSignInEnabled) {
                LoginManager.getInstance().logOut()
            }
            accountOverviewFragment.userModuleController.notifyUserSignOut()
            accountOverviewFragment.analyticsManager.registerClickEvent("signOut")
            accountOverviewFragment.findNavController().popBackStack()
        }
    }

    /**
     * Stays null until the first preferences delivery, and rebindPlugins pushes nothing to the
     * adapter while it is null.
     */
    private var userPreferences: List<UserPreference>? = null
    private var greetingText: TextView? = null
    private var pluginRecyclerView: RecyclerView? = null

    /**
     * Both lateinit fields are set in onViewCreated, so rebindPlugins must not run before it or
     * the viewModel read throws.
     */
    private lateinit var accountOverviewViewEditSignOutListener: AccountOverviewViewEditSignOutListener
    private lateinit var viewModel: AccountOverviewViewModel
    /**
     * Kept so rebindPlugins can compare its section list with the new one and reuse it when they
     * match.
     */
    var adapter: AccountOverviewPluginAdapter? = null
    private var userId: String? = null

    /**
     * Stays false when the arguments are missing or lack this key.
     */
    private var isComingFromMultiVenue: Boolean = false

    /**
     * Rebinds only when a non-null Unit is emitted.
     */
    private val preferencesChangedObserver = Observer<Unit> { if (it != null) rebindPlugins() }
    /**
     * A null list is turned into an empty one, so the adapter receives cleared preferences instead
     * of keeping the old ones.
     */
    private val userPreferencesObserver = Observer<List<UserPreference>?> { userPreferences -> setUserPreferences(userPreferences ?: emptyList()) }

    /**
     * Inflate and create the view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.te2_user_fragment_account_overview, container, false)
    }

    /**
     * Called immediately after the fragment's view has been created before it's restored from a saved state.
     * Sets the user id, observers, navigation listener, and plugin adapter
     *
     * @param view the inflated view
     * @param savedInstanceState Bundle containing the activity's previously saved state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null) {
            // May stay null, and edit-profile requests then become no-ops.
            userId = args.getString(ARGS_USER_UUID)
            isComingFromMultiVenue = args.getBoolean(ARGS_IS_COMING_FROM_MULTIVENUE_ACCOUNT, false)
        }
        val pluginProvider: PluginProvider = userModuleController.pluginProvider
        val resources: Resources = resources
        viewModel = AccountOverviewViewModel(resources, pluginProvider)
        // Bound to the view lifecycle and also removed explicitly in onDestroyView.
        viewModel.notifyDataSetPluginPreferencesChangedLiveData.observe(viewLifecycleOwner, preferencesChangedObserver)

        // The cast throws ClassCastException if the host context does not implement
        // UserModuleNavigationListener.
        val accountOverviewFragmentInteractionContext: UserModuleNavigationListener = view.context as UserModuleNavigationListener
        accountOverviewViewEditSignOutListener = AccountOverviewViewEditSignOutListener(WeakReference(accountOverviewFragmentInteractionContext),
                WeakReference(this), userId)
        pluginRecyclerView = view.findViewById(R.id.plugin_recycler_view)

        // The non-null assertion throws if the layout has no plugin_recycler_view.
        pluginRecyclerView?.layoutManager = LinearLayoutManager(pluginRecyclerView!!.context)
        view.findViewById<View>(R.id.overviewEditProfileLink).setOnClickListener { accountOverviewViewEditSignOutListener.onEditProfileRequested(isComingFromMultiVenue) }

        //resetting adapter so that rebindPlugins recreates it
        adapter = null
        greetingText = view.findViewById(R.id.overviewGreetingText)
        // Shows the name the view-model has before the profile request finishes, and
        // requestUserProfileAsync replaces it.
        greetingText?.text = viewModel.displayName
        rebindPlugins()
    }

    private fun rebindPlugins() {
        // Any selection reported by a plugin leads to sign-out, and the user argument is ignored.
        val listener: PluginListener = object : PluginListener() {
            override fun onSelection(user: User?) {
                accountOverviewViewEditSignOutListener.onSignOutRequested()
            }
        }
        // Plugin sections shown on the account overview
        val filteredAccountOverviewPluginSelectionList: List<AccountPluginSection> = viewModel.getAccountPluginSelectionList(listener)

        // Recreate adapter if plugin choice list is different
        if (adapter == null || adapter!!.filteredAccountOverviewPluginSelectionList != filteredAccountOverviewPluginSelectionList) {
            // List equality compares elements in order, so an identical section list keeps the
            // existing adapter and its user.
            adapter = AccountOverviewPluginAdapter(viewModel.user, filteredAccountOverviewPluginSelectionList)
            pluginRecyclerView?.adapter = adapter
        }

        // Preferences are reapplied whether the adapter was just created or reused.
        userPreferences?.let {
            adapter?.setUserPreferences(it)
        }

    }

    /**
     * Called when the fragment's activity has been created and this fragment's view hierarchy instantiated.
     * Sends Analytics events depending on where user is coming from
     *
     * @param savedInstanceState Bundle containing the activity's previously saved state
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returns before sending analytics if the fragment is not attached.
        val activity: Activity = activity ?: return
        activity.invalidateOptionsMenu()
        // For example, arguments with isComingFromMultiVenue true send BrandMeSignedIn, and
        // missing arguments send MeSignedIn.
        if (isComingFromMultiVenue) {
            UserAnalytics.sendUserAnalyticsItem(activity, UserAnalytics.UserAnalyticsItem.BrandMeSignedIn)
        } else {
            UserAnalytics.sendUserAnalyticsItem(activity, UserAnalytics.UserAnalyticsItem.MeSignedIn)
        }
    }

    override fun onResume() {
        super.onResume()
        requestUserProfileAsync()
        activity?.apply {
            invalidateOptionsMenu()
            // Hands this fragment to the activity's onAttachFragment on every resume.
            onAttachFragment(this@AccountOverviewFragment)
        }
        // Each emission goes to setUserPreferences, which stores the list and rebinds.
        userModuleViewModel.getVenueUserPreferences(requireContext()).observe(viewLifecycleOwner, userPreferencesObserver)

        rebindPlugins()
    }

    /**
     * Retrieves and updates user profile
     */
    private fun requestUserProfileAsync() {
        // Runs in the view lifecycle scope, so the request is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            showLoading()
            try {
                // A null profile makes the assertion throw, and the Throwable branch turns that
                // into an error dialog.
                val userProfile: UserProfile = UserModule.getInstance().userModuleController.retrieveUserProfileAsync()!!
                hideLoading()
                viewModel.setProfile(userProfile, resources)
                greetingText?.text = viewModel.displayName
                // rebindPlugins may keep the existing adapter, so the user is pushed to it
                // explicitly on the next line.
                rebindPlugins()
                adapter?.setUser(viewModel.user)
            } catch (ex: CancellationException) {
                // Rethrown so that cancellation ends the coroutine without showing an error
                // dialog.
                throw ex
            } catch (ex: Throwable) {
                showErrorDialog(ex)
            }
            // Runs after a handled error as well as after success, so loading is hidden in both
            // cases.
            hideLoading()
        }
    }

    /**
     * Clean up when the Fragment's view is finally cleaned up
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "AccountOverviewFragment onDestroyView() called")
        viewModel.notifyDataSetPluginPreferencesChangedLiveData.removeObserver(preferencesChangedObserver)
    }

    /**
     * Stores the user preferences and rebinds the plugins
     *
     * @param userPreferencesList the list of user preferences
     */
    private fun setUserPreferences(userPreferencesList: List<UserPreference>) {
        // Stored so that later rebinds, for example from onResume or a preferences change, reapply
        // the list to the adapter.
        userPreferences = userPreferencesList
        rebindPlugins()
    }

    override fun getAnalyticsEventKey(): String {
        return "accountOverview"
    }

    companion object {
        /**
         * Argument keys read in onViewCreated; a missing user id leaves userId null.
         */
        const val ARGS_USER_UUID = "user_id"
        const val ARGS_IS_COMING_FROM_MULTIVENUE_ACCOUNT = "isComingFromMultiVenue"

        const val TAG = "AccountOverviewFragment"
    }

}
