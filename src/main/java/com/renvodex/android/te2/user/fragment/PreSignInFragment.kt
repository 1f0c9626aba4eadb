/*
 * Shows the screen offered before sign-in: sign-in and sign-up buttons, an optional Facebook login
 * child fragment and an optional list of account overview plugins. The options come from the
 * arguments bundle read in onCreate, and onCreateView and onViewCreated then use them to build the
 * view. Facebook results come back through the listener callbacks. When the error is
 * SignedInButNoSuchProfileException, the fragment saves the returned profile, fetches it again and
 * reports the sign-in. In onResume, a fragment not opened as a sign-in prompt pops itself off the
 * navigation back stack once the user is signed in.
 */
package com.renvodex.android.te2.user.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.login.LoginManager
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.UserModuleViewModel
import com.renvodex.android.te2.user.activity.SignInActivity
import com.renvodex.android.te2.user.activity.SignUpActivity
import com.renvodex.android.te2.user.adapter.AccountOverviewPluginAdapter
import com.renvodex.android.te2.user.analytics.UserAnalytics
import com.renvodex.android.te2.user.api.SignedInButNoSuchProfileException
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.util.Views
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Fragment which handles displaying various options before sign in
 */
class PreSignInFragment : BaseSupportFragment(), FacebookLoginFragment.FacebookLoginFragmentListener {

    /**
     * Taken from the activity's ViewModel store, so every fragment of the same activity gets the
     * same instance.
     */
    private var userModuleViewModel: UserModuleViewModel? = null
    private var accountOverviewPluginAdapter: AccountOverviewPluginAdapter? = null

    /**
     * Public and set directly by newSignInPromptInstance, then read again from the arguments in
     * onCreate. When true, onResume keeps the fragment on screen even if the user is already
     * signed in.
     */
    var isFromSignInPrompt: Boolean = false
    /**
     * Controls two things: whether onCreateView sets up the plugin list, and whether
     * refreshPlugins does anything.
     */
    private var showPlugin: Boolean = false
    private var isComingFromMultivenue: Boolean = false
    /**
     * When null, the heading (and, for alternativeBody, the subtitle) keeps the text from the
     * layout.
     */
    private var alternativeHeadline: String? = null
    private var alternativeBody: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        userModuleViewModel = ViewModelProviders.of(requireActivity()).get(UserModuleViewModel::class.java)
        refreshPlugins()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, every option keeps its default: false or null.
        arguments?.let {
            isFromSignInPrompt = it.getBoolean(ARGS_IS_FROM_SIGN_IN_PROMPT, false)
            showPlugin = it.getBoolean(ARGS_SHOW_PLUGIN, false)
            isComingFromMultivenue = it.getBoolean(ARGS_IS_MULTIVENUE, false)
            alternativeHeadline = it.getString(ARGS_ALTERNATIVE_HEADLINE)
            alternativeBody = it.getString(ARGS_ALTERNATIVE_BODY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pre_sign_in, container, false)

        // The stub is inflated before the child transaction runs, so its content is in the view
        // hierarchy when the Facebook fragment replaces the container's content.
        if (getUserModuleController().userModuleConfig.isFacebookSignInEnabled) {
            Views.findView<ViewStub>(view, R.id.socialSignInViewStub).inflate()
            val facebookFragment = CustomFacebookLoginFragment.newInstance(true)
            childFragmentManager.beginTransaction()
                    .replace(R.id.facebook_login_container, facebookFragment)
                    .commit()
        }

        view.findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            getAnalyticsManager().registerClickEvent("preSignIn")
            startActivityWithSlideUpAnimation(SignInActivity.createIntent(requireActivity(), isComingFromMultivenue))
        }
        view.findViewById<Button>(R.id.sign_up_button).setOnClickListener {
            getAnalyticsManager().registerClickEvent("signUp")
            // If the fragment is no longer attached to an activity, the tap is logged but no
            // screen opens.
            activity?.let { activity -> startActivityWithSlideUpAnimation(SignUpActivity.createIntent(activity, isComingFromMultivenue)) }
        }

        if (showPlugin) {
            view.findViewById<RecyclerView>(R.id.plugin_recycler_view_sign_in).apply {
                layoutManager = LinearLayoutManager(this@PreSignInFragment.context)
                // A null plugin list becomes an empty one, so the adapter always gets a non-null
                // list.
                val list = getUserModuleController().pluginProvider.getAccountOverviewPluginData()
                        ?: ArrayList()
                accountOverviewPluginAdapter = AccountOverviewPluginAdapter(null, list)
                adapter = accountOverviewPluginAdapter
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has returned, so this.view is the layout inflated there.
        alternativeHeadline?.let {
            (this.view?.findViewById<View>(R.id.heading_text_view) as TextView).setText(it)
        }
        alternativeBody?.let {
            (this.view?.findViewById<View>(R.id.subtitle_text_view) as TextView).setText(it)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.invalidateOptionsMenu()
        // Prompt instances are skipped here, so they stay visible when a signed-in user comes back
        // to them.
        if (!isFromSignInPrompt) {
            activity?.onAttachFragment(this)
            if (UserModule.getInstance().userModuleController.isUserSignedIn()) {
                // findNavController throws IllegalStateException when the fragment is not hosted
                // by a NavHostFragment. That exception is caught here and only printed.
                try {
                    findNavController().popBackStack()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The multivenue flag chooses between two analytics items: BrandMeAnonymous when it is
        // set, MeAnonymous otherwise.
        if (isComingFromMultivenue) {
            UserAnalytics.sendUserAnalyticsItem(requireActivity(), UserAnalytics.UserAnalyticsItem.BrandMeAnonymous)
        } else {
            UserAnalytics.sendUserAnalyticsItem(requireActivity(), UserAnalytics.UserAnalyticsItem.MeAnonymous)
        }
    }

    /**
     * The new activity slides in from the bottom while the current one stays in place.
     */
    private fun startActivityWithSlideUpAnimation(intent: Intent) {
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay)
    }

    private fun refreshPlugins() {
        // The adapter exists only after onCreateView has run with showPlugin set. Before that, the
        // safe call does nothing.
        if (showPlugin && getUserModuleController().pluginProvider.getAccountOverviewPluginData() != null) {
            accountOverviewPluginAdapter?.notifyDataSetChanged()
        }
    }

    // region FacebookLoginFragmentListener

    override fun onLoginSuccess() {
        getAnalyticsManager().registerCallbackSuccessEvent("facebookLoginSuccess")
    }

    override fun onLoginError(throwable: Throwable?, profile: UserProfile?) {
        // Saves the profile, then fetches it again. The work runs on the io scheduler and results
        // arrive on the main thread. The stream is disposed at PAUSE. Loading is shown on
        // subscribe and hidden on success, error or disposal. Errors reach handleError through
        // doOnError, and the empty error consumer only keeps them from going unhandled.
        if (throwable is SignedInButNoSuchProfileException) {
            getUserModuleController().updateUserProfile(profile!!)
                    .andThen(getUserModuleController().retrieveUserProfile())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(bindUntilEvent(FragmentEvent.PAUSE))
                    .doOnSubscribe { showLoading() }
                    .doFinally { hideLoading() }
                    .doOnError { handleError(it) }
                    .subscribe({
                        // Passes on the profile fetched by retrieveUserProfile, not the one given
                        // to this callback.
                        getUserModuleController().notifyUserSignIn(it)
                        onLoginSuccess()
                    }, { })
        } else {
            handleError(throwable!!)
        }
    }

    /**
     * Shows the error, logs an analytics callback event and logs out of the Facebook SDK session.
     */
    private fun handleError(t: Throwable) {
        showErrorDialog(t)
        getAnalyticsManager().registerCallbackSuccessEvent("facebookLoginSuccess")
        LoginManager.getInstance().logOut()
    }

    // endregion

    override fun getAnalyticsEventKey(): String? = "preSignIn"

    companion object {

        const val ARGS_IS_FROM_SIGN_IN_PROMPT = "args_is_from_sign_in_prompt"
        const val ARGS_SHOW_PLUGIN = "args_show_plugin"
        const val ARGS_IS_MULTIVENUE = "args_is_multivenue"
        const val ARGS_ALTERNATIVE_HEADLINE = "args_alternative_headline"
        const val ARGS_ALTERNATIVE_BODY = "args_alternative_body"

        /**
         * Builds an instance for prompt use. The prompt flag is set on the object and also stored
         * in the bundle, so it survives when the fragment is re-created from its arguments. Null
         * strings are stored as null, which leaves the layout's own text in place.
         */
        fun newSignInPromptInstance(showPlugin: Boolean, isComingFromMultivenue: Boolean, alternativeHeadline: String? = null, alternativeBody: String? = null): PreSignInFragment {
            return PreSignInFragment().apply {
                this.isFromSignInPrompt = true
                this.arguments = Bundle().apply {
                    this.putBoolean(ARGS_IS_FROM_SIGN_IN_PROMPT, true)
                    this.putBoolean(ARGS_SHOW_PLUGIN, showPlugin)
                    this.putBoolean(ARGS_IS_MULTIVENUE, isComingFromMultivenue)
                    this.putString(ARGS_ALTERNATIVE_HEADLINE, alternativeHeadline)
                    this.putString(ARGS_ALTERNATIVE_BODY, alternativeBody)
                }
            }
        }
    }
}
