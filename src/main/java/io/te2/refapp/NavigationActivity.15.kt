package io.te2.refapp

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.renvodex.android.te2.messages.MessagesDetailFragment
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageTriggeredAction
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.notifications.IncompleteUserPreferencesNotificationSnackBar
import io.te2.defaults.util.BottomNavigationBadgeView
import io.te2.defaults.util.isToShowFoodAndBevCustomTab
import io.te2.qsmart.FastTrackPluginViewModel
import io.te2.qsmart.FastTrackRepository
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import io.te2.qsmart.viewModel.VqCheckoutViewModel
import io.te2.refapp.appbar.AppBarViewModel
import io.te2.refapp.connectivity.ConnectivitySnackBar
import io.te2.refapp.connectivity.ConnectivityViewModel
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.user.AppWearLynxManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import te2.io.home.model.HomeWebViewDetails
import te2.io.home.view.HomeWebViewFragment
import te2.io.home.view.LiftsTrailsMainFragment
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

// This file shows one section of the NavigationActivity class: the toolbar setup,
// review prompts, messaging observers and the web view launcher.
// Used here, declared in other parts:
//   private fun getMHomeVenueViewModel(): HomeVenueViewModel
//   var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate?
//   companion object
class NavigationActivity : BaseNavigationActivity(),
    NavigationListener,
    CarFinderListener,
    CoroutineScope,
    AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    /***********************
     * Reviews
     ***********************/
    private lateinit var reviewManager: ReviewManager
    private var reviewInfo: ReviewInfo? = null

    /***********************
     * Messages Module
     ***********************/
    override fun onMessageSelected(message: Message) {
        val transaction = supportFragmentManager.beginTransaction().apply {
            // A back stack entry lets Back return to the fragment being replaced.
            addToBackStack(MessagesDetailFragment::class.java.name)

            replace(R.id.container, MessagesDetailFragment.newInstance(message))
        }

        // commit() throws if called after the activity state was saved.
        transaction.commit()
    }

    override fun isUrlAFoodAndBevUrl(urlToShow: String): Boolean {
        val intentUri: Uri = Uri.parse(urlToShow)
        val foodAndBevUri: Uri = Uri.parse(RemoteConfigRepository.foodAndBevStoreBaseURL)

        return isToShowFoodAndBevCustomTab(intentUri, foodAndBevUri)
    }

    /***********************
     * Reviews
     ***********************/
    private fun initReviews() {
        val manager = ReviewManagerFactory.create(this@NavigationActivity)
        // askForReview only touches reviewManager when reviewInfo is set, and that only happens
        // after this assignment.
        reviewManager = manager
        val request = reviewManager.requestReviewFlow()
        // This completes asynchronously. Until it succeeds, reviewInfo stays null and askForReview
        // does nothing, and a failed request leaves it null.
        request.addOnCompleteListener { result: Task<ReviewInfo> ->
            reviewInfo = if (result.isSuccessful) {
                // We got the ReviewInfo object
                result.result
            } else {
                // There was some problem, continue regardless of the result.
                null
            }
        }
    }

    /**
     * Handler() binds to the calling thread's looper, so this must be called on a thread that has
     * one, such as the main thread. The flow launches 1000 ms later, and only if a ReviewInfo was
     * obtained by then.
     */
    private fun askForReview() {
        // Delay before launching the in-app review flow
        Handler().postDelayed({
            run {
                reviewInfo?.also {
                    reviewManager.launchReviewFlow(this@NavigationActivity, it)
                }
            }
        }, 1000)
    }

    private fun reviewFlowCompleted(task: Void?) {
        Log.d("NavigationActivity", "In app review flow completed")
    }

    private fun reviewFlowFailed(exception: Exception) {
        Log.d("NavigationActivity", "In app review flow fail ${exception.message}")
    }

    /*************************
     * Interface methods
     ************************/
    override fun openLiftsTrailsFragment(showTrails: Boolean) {
        val fragment = LiftsTrailsMainFragment.newInstance(showTrails)
        val transaction = supportFragmentManager.beginTransaction().apply {
            // The simple class name serves as both the back stack entry name and the fragment tag.
            addToBackStack(fragment.javaClass.simpleName)
            // Custom animations apply only to operations added after this call, so it must precede
            // replace.
            setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
            replace(R.id.container, fragment, fragment.javaClass.simpleName)
        }
        transaction.commit()
        // commit() is asynchronous, so the fragment is registered here before its transaction has
        // run.
        setLiftsTrailsFragment(fragment)
        toolbarDelegate?.showTitle(title = getString(R.string.park_hour_toolbar_title), canScroll = true)
    }

    /**
     * Deep link to the main page of the home webview
     *
     */
    private fun openHomeWebView(homeWebViewDetails: HomeWebViewDetails) {

        hideAppToolbarInActivity()

        // Hide the bottom navigation while the web view is shown
        getBottomNavigationView()?.visibility = View.GONE

        val baseApplication = BaseApplication.getInstance()

        var url: String? = homeWebViewDetails.url

        val authToken: String? = baseApplication.authToken

        val location = baseApplication.trackerModule?.locationLiveData?.value

        // The token and location are read once, before launching, so later location updates do not
        // reach this url. The block runs in the activity's lifecycle scope and is cancelled if the
        // activity is destroyed first.
        lifecycleScope.launch {
            // Fill the placeholders of the page url with the build environment, token and location
            val environment = when (BuildConfig.BUILD_TYPE) {
                "qa" -> "qa"
                "stage" -> "stage"
                else -> "release"
            }
            // Placeholders are filled by plain text replacement. The environment is "qa" or
            // "stage" for those build types and "release" for every other type. A missing token
            // becomes an empty string, and a missing coordinate becomes "none". For example,
            // "{{env}}/map?lat={{lat}}" in a qa build with no location becomes "qa/map?lat=none".
            url = url
                ?.replace("{{env}}", environment)
                ?.replace("{{jwt}}", authToken ?: "")
                ?.replace("{{lat}}", location?.latitude?.toString() ?: "none")
                ?.replace("{{long}}", location?.longitude?.toString() ?: "none")

            // When the details carry no url, no fragment is added, while the toolbar and bottom
            // navigation hidden above stay hidden.
            url?.let { pageUrl ->
                val fragment = HomeWebViewFragment.newInstance(pageUrl)
                supportFragmentManager.beginTransaction().apply {
                    addToBackStack(fragment.javaClass.simpleName)
                    replace(R.id.container, fragment, fragment.javaClass.simpleName)
                }.commit()
            }
        }
    }

    override fun initializeFastTrackPluginViewModel() {
        // When fast track is disabled, none of these view models are obtained here.
        if (RemoteConfigRepository.isFastTrackEnabled) {
            ViewModelProviders.of(this).run {
                fastTrackPluginViewModel = get(FastTrackPluginViewModel::class.java)
                virtualQueueManagementViewModel = get(VirtualQueueManagementViewModel::class.java)
                vqCheckoutViewModel = get(VqCheckoutViewModel::class.java)
                FastTrackRepository.brandLevelPlugin = false
                getMHomeVenueViewModel().getQSmartAllPois()
            }
        }
    }

    override fun resolveVenueIdForSingleVenue(): String {
        return RefApplication.getInstance().defaultsModuleConfig.singleVenueId
    }

    override fun setTakeOverTheme() {
        RefApplication.getInstance().setTakeoverTheme(this)
    }

    private fun ConnectivityViewModel.observeConnectivityViewModel(observer: LifecycleOwner) {
        // The snackbar's action recreates the whole activity.
        ConnectivitySnackBar.DelayedBooleanTrueObserver(observer, displayBadConnectionLiveData2, 2000) { showBadConnection ->

            if (showBadConnection) {
                ConnectivitySnackBar.showConnectivityErrorMessage(
                    this@NavigationActivity,
                    findViewById<View>(R.id.container),
                    { this@NavigationActivity.recreate() }
                )
            } else {
                ConnectivitySnackBar.unShowConnectivityErrorMessage()
            }
        }
    }

    private fun showMissingPreferences() {
        getBottomNavigationView()?.run {
            BottomNavigationBadgeView.showBadge(this, this@NavigationActivity, this@NavigationActivity.resources)
        }

        IncompleteUserPreferencesNotificationSnackBar.showIncompletePreferencesNotification(
            context = this@NavigationActivity,
            view = findViewById(R.id.container),
            onSeenButtonClick = {
                run {
                    // Remove badge
                    getBottomNavigationView()?.let { BottomNavigationBadgeView.removeBadge(it, 3) }
                    UserPreferencesPluginViewModel.hasSeenMeSection(getSelectedVenueId())
                }
            },
            onCloseButtonTapped = {
                // Remove badge
                getBottomNavigationView()?.let { BottomNavigationBadgeView.removeBadge(it, 3) }
            }
        )

    }

    /****************
     * Toolbar
     ****************/
    override fun setupToolBarDelegate(
        activity: AppCompatActivity,
        appBarLayout: AppBarLayout?,
        toolbar: Toolbar?,
        toolbarInfoLayout: LinearLayout?,
        bottomNavigationView: BottomNavigationView?,
        toolbarLogo: ImageView?,
        venueTitleLayout: LinearLayout?,
        venueTitleText: TextView?,
        multiVenueToolbarLogo: ImageView?,
        colorPrimary: Int
    ): BaseNavigationActivity.ToolBarDelegate {
        return ToolBarDelegateImpl(
            activity,
            appBarLayout,
            toolbar,
            toolbarInfoLayout,
            bottomNavigationView,
            toolbarLogo,
            venueTitleLayout,
            venueTitleText,
            multiVenueToolbarLogo,
            colorPrimary
        ).also {
            // Stored so later calls such as openLiftsTrailsFragment can set the title through it.
            this.toolbarDelegate = it
        }
    }

    class ToolBarDelegateImpl(
        private val activity: AppCompatActivity,
        private var appBarLayout: AppBarLayout?,
        private val toolbar: Toolbar?,
        private val toolbarInfoLayout: LinearLayout?,
        private val bottomNavigationView: BottomNavigationView?,
        private val toolbarLogo: ImageView?,
        private val venueTitleLayout: LinearLayout?,
        private val venueTitleText: TextView?,
        private var multiVenueToolbarLogo: ImageView?,
        @ColorInt private val colorPrimary: Int
    ) : BaseNavigationActivity.ToolBarDelegate {

        private val appBarViewModel: AppBarViewModel

        init {
            // This view model is scoped to the activity, so other users of the same activity get
            // the same instance.
            appBarViewModel = ViewModelProviders.of(activity).get(AppBarViewModel::class.java)

            activity.setSupportActionBar(toolbar)
            // The !! makes construction fail if no support action bar exists after
            // setSupportActionBar.
            activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
    }

    /***************************************
     * Base nav setup overrides
     * ************************************/
    override fun getAccessoPaymentScheme(context: Context): String {
        // This returns the scheme with "://" appended, unlike getWlLiveTrackingScheme, which
        // returns the bare scheme.
        return "${context.resources.getString(R.string.accessoPayScheme)}://"
    }

    override fun getWlLiveTrackingScheme(context: Context): String {
        return context.resources.getString(R.string.wearlynx_live_tracking_scheme)
    }

    /*******************************************************
     * Messages Module
     *******************************************************/
    private fun setupMessagesModule() {
        // Observing with this activity ties delivery to its lifecycle. Null actions are ignored.
        getMessagesViewModel().messageTriggeredActionLiveData.observe(this, Observer { action: MessageTriggeredAction? ->
            action?.also {
                onMessageActionClick(it)
            }
        })

        // contentIfNotHandled yields the message once, so a redelivered event does not post the
        // coupon action again.
        getMessagesViewModel().messageOfferRedeemedClickedLiveData.observe(this, Observer { event ->
            event.contentIfNotHandled?.let { message ->
                trackerModule?.postCouponAction(message)
            }
        })

        // Like the coupon event, the redeem tap is reported only once per event.
        getMessagesViewModel().analyticsOnOfferRedeemNowTappedLiveData.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                BaseApplication.getInstance().googleAnalytics.reportMessagedRedeemNowBarcodeTapped()
            }
        })

        getMessagesViewModel().showBackgroundLocationPermissionPromptLiveData.observe(this, EventObserver { showDialog ->
            if (showDialog) requestBackgroundLocationPermission()
        })

        getMessagesViewModel().showForegroundLocationPermissionPromptLiveData.observe(this, EventObserver { showDialog ->
            if (showDialog) showPermission()
        })
    }

    internal fun requestBackgroundLocationPermission() {
        // The result arrives in onRequestPermissionsResult with request code 1002.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            1002
        )
    }

    override fun displayTrails() {
        openLiftsTrailsFragment(true)
    }

    override fun displayLifts() {
        // Kotlin overrides inherit default arguments, so this uses the default for showTrails from
        // the overridden declaration.
        openLiftsTrailsFragment()
    }

    private fun handleUriDialogClick(di: DialogInterface, i: Int) {}
}
