/*
 * Hosts the brand-level home screen: a Navigation component graph inside nav_host, plus a toolbar
 * whose logo, title, colour and back icon are reshaped for each destination. onCreate takes every
 * view model from one activity-scoped provider and observes its LiveData. Most observers turn a
 * view-model event into a navigation call, a toolbar change, a browser tab or an analytics event.
 * Remote-config feature flags and the identity flag in the defaults module config decide which
 * view models are created and observed. The back key and the options menu look at the nav host's
 * last child fragment to choose what to do, and onDestroy releases what onCreate registered.
 */
package io.te2.refapp.multivenue

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.infos.logger.LoggerActivity
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.UserModuleSplashFragment
import com.renvodex.android.te2.user.UserModuleViewModel
import com.renvodex.android.te2.user.fragment.AccountOverviewFragment
import com.renvodex.android.te2.user.fragment.EditProfileFragment
import com.renvodex.android.te2.user.fragment.PreSignInFragment
import com.renvodex.android.te2.user.navigation.UserModuleNavigationDelegate
import com.renvodex.android.te2.user.navigation.UserModuleNavigationListener
import com.renvodex.android.te2.user.navigation.UserModuleScreen
import com.renvodex.te2.core.AnalyticsEvent
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.customtab.displayChromeCustomTab
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.tickets.entity.PhotoRef
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationListener
import io.te2.defaults.DefaultsModule
import io.te2.defaults.SignInPromptDelegate
import io.te2.defaults.SignInPromptListener
import io.te2.defaults.analytics.AnalyticsListener
import io.te2.defaults.logger.LoggerInteractorImpl
import io.te2.defaults.multivenue.MultiVenueBrandInfoListAdapter
import io.te2.defaults.multivenue.MultiVenueDataInteractor
import io.te2.defaults.multivenue.MultiVenueHomeFragmentViewModel
import io.te2.defaults.multivenue.MultiVenueHomeViewModel
import io.te2.defaults.multivenue.MultiVenueInfoDetailFragment
import io.te2.defaults.multivenue.model.BrandInfo
import io.te2.defaults.multivenue.model.CardInfo
import io.te2.defaults.takeover.TakeoverViewModel
import io.te2.qsmart.FastTrackPluginViewModel
import io.te2.qsmart.FastTrackRepository
import io.te2.refapp.MultiVenueNavGraphDirections
import io.te2.refapp.NavigationActivity
import io.te2.refapp.R
import io.te2.refapp.RefApplication
import com.renvodex.te2.core.view.SnackNotificationBar
import io.te2.refapp.SplashActivity
import io.te2.refapp.connectivity.ConnectivitySnackBar
import io.te2.refapp.connectivity.ConnectivityViewModel
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.tickets.TicketsViewModelObservers
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.addTickets.AddManualTicketFragmentArgs
import io.te2.tickets.addTickets.AddManualTicketFragmentLegacyArgs
import io.te2.tickets.addTickets.TooltipDontSeeTicketHelpFragment
import io.te2.tickets.ticketDetails.TakePhotoFragment
import io.te2.tickets.ticketDetails.TakePhotoFragmentArgs
import io.te2.tickets.ticketDetails.TicketPagerFragment
import kotlinx.coroutines.launch
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryDetailFragmentArgs
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryFragmentArgs
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryPluginViewModel
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryViewModel
import te2.io.userpreferences.edit_answers.EditPreferenceFragment
import te2.io.userpreferences.edit_answers.EditPreferenceFragmentArgs
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

/**
 * Also acts as the callback target for the info list adapter, the sign-in prompt, the
 * application's navigation listener, the car finder and user-module navigation, so fragments and
 * the application drive this activity's toolbar and navigation through these overrides.
 */
class MultiVenueHomeActivity : AppCompatActivity(), MultiVenueBrandInfoListAdapter.BrandInfoListListener, SignInPromptListener, BaseNavigationListener, CarFinderListener, UserModuleNavigationListener {

    companion object {

        /**
         * Extra key read only by handleIfPushMessage; a venue id under this key must come together
         * with a Message for the push to be forwarded.
         */
        private const val VENUE_ID = "venue_id"
        private const val TAG = "MultiVenueHomeActivity"
        /**
         * Extra key under which handleIfPushMessage expects a Parcelable that is also a Message;
         * any other type is ignored by the safe cast.
         */
        const val INTENT_EXTRA_MESSAGE_ID = "INTENT_EXTRA_MESSAGE_ID"
        private val BACK_ICON = R.drawable.ic_arrow_back_24
        private val CLOSE_ICON = R.drawable.ic_close_24

        /**
         * Lives in the companion object, so one value is shared by every instance in the process;
         * it is written only through setMultivenueActivityCount, which also reports it to
         * Crashlytics.
         */
        private var multivenueActivityCount: Int = 0

        /**
         * Compared with Module.type in onInfoItemSelected: HTML opens the module URL in a browser
         * tab, JSON loads a native detail fragment, and any other type only sends the analytics
         * event.
         */
        private const val JSON = "json"
        private const val HTML = "html"

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, MultiVenueHomeActivity::class.java)
        }

        @JvmStatic
        fun newIntentToLaunchVenue(context: Context, uri: String, venueId: String): Intent =
            Intent(context, MultiVenueHomeActivity::class.java).apply {
                putExtra(MULTI_VENUE_INTENT_WL_URI, uri)
                putExtra(MULTI_VENUE_INTENT_VENUE_ID, venueId)
            }

        const val MULTI_VENUE_INTENT_WL_URI = "MULTI_VENUE_INTENT_WL_URI"
        const val MULTI_VENUE_INTENT_VENUE_ID = "MULTI_VENUE_INTENT_VENUE_ID_TAG"

        /**
         * Keeps the shared counter and the Crashlytics custom key in step, so crash reports show
         * how many instances the counter held at the time.
         */
        private fun setMultivenueActivityCount(count: Int) {
            multivenueActivityCount = count
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("MultiVenueHomeActivityInstancesCount", multivenueActivityCount)
        }
    }

    private var multiVenueHomeViewModel: MultiVenueHomeViewModel? = null
    private var takeOverViewModel: TakeoverViewModel? = null
    var userPreferencesPluginViewModel: UserPreferencesPluginViewModel? = null
        private set
    var fastTrackPluginViewModel: FastTrackPluginViewModel? = null
        private set
    private lateinit var navController: NavController
    /**
     * The lazy delegate reads navController on first use, so showUserModuleScreen must not run
     * before onCreate has assigned it, or the lateinit access throws.
     */
    private val userModuleNavigationDelegate: UserModuleNavigationDelegate by lazy {
        UserModuleNavigationDelegate(navController)
    }

    //network connectivity
    internal val connectivityViewModel: ConnectivityViewModel by viewModels()

    var ticketingViewModel: TicketsViewModel? = null
        private set

    /**
     * Hands out the activity itself, so callers get the same BrandInfoListListener overrides
     * defined further down.
     */
    val infoListener: MultiVenueBrandInfoListAdapter.BrandInfoListListener?
        get() = this

    private var mBluetoothAdapter: BluetoothAdapter? = null

    private var appBarLayout: AppBarLayout? = null
    private var toolbar: Toolbar? = null

    private var toolbarLogo: ImageView? = null
    private var toolbarTitle: TextView? = null
    private var toolBarLayout: ViewGroup? = null

    /**
     * Set in onPause and checked in onResume, so the takeover restart only fires when the activity
     * is actually returning from the background, not on its first resume.
     */
    private var isAppBackgrounded = false
    private var signInPromptDelegate: SignInPromptDelegate? = null

    /**
     * Holds the resolved theme primary colour; 0 means nothing was resolved yet, and
     * showTitleWithColor treats a 0 argument as "use this default".
     */
    private var colorPrimary = 0
    private var snackNotificationBar: SnackNotificationBar? = null
    /**
     * Assigned near the end of the view-model setup in onCreate; the order-history block reads it
     * only after that assignment, so it returns the same instances as the local provider.
     */
    private lateinit var provider: ViewModelProvider
    /**
     * Brings back a pending ticket snack bar when the account overview is reached and dismisses
     * any visible snack bar on every other destination, so the ticket message only appears on that
     * screen.
     */
    private val onDestinationChangedListener: NavController.OnDestinationChangedListener = NavController.OnDestinationChangedListener { _, destination, _ ->
        Log.d(TAG, "onDestinationChanged() destination.label = ${destination.label}")
        when (destination.id) {
            R.id.AccountOverviewFragment -> {
                showSnackBarIfNotDismissed()

            }
            else -> {
                snackNotificationBar?.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_venue)
        // Runs only on a first creation, not when the activity is rebuilt from saved state, and
        // waits until the activity is resumed before asking the user module to complete the
        // account.
        if (savedInstanceState == null) {
            lifecycle.coroutineScope.launchWhenResumed {
                UserModule.getInstance().ensureUserAccountIsComplete(this@MultiVenueHomeActivity)
            }
        }
        // Must come after setContentView, because nav_host lives in that layout; the destination
        // listener and the lazy navigation delegate both depend on this controller.
        navController = findNavController(R.id.nav_host)

        navController.addOnDestinationChangedListener(onDestinationChangedListener)


        //Bluetooth
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        askToEnableBlueToothDialog()

        // Resolves the theme's colorPrimary into a raw colour int (typedValue.data), used later as
        // the default toolbar background.
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        colorPrimary = typedValue.data

        appBarLayout = findViewById(R.id.appBarLayout)
        toolbar = findViewById(R.id.toolbar)
        toolbarLogo = findViewById(R.id.toolbar_logo)
        toolbarTitle = findViewById(R.id.toolbarTitle)
        toolBarLayout = findViewById(R.id.toolbar_layout)
        setSupportActionBar(toolbar)

        // One activity-scoped provider, so every get below returns the same instance each time it
        // is asked for a given class, including instances shared with fragments that use the
        // activity scope.
        val viewModelProvider = ViewModelProviders.of(this)

        multiVenueHomeViewModel = viewModelProvider.get(MultiVenueHomeViewModel::class.java)
        this.takeOverViewModel = viewModelProvider.get(TakeoverViewModel::class.java)

        observeMultiVenueFragmentViewModel(viewModelProvider.get(MultiVenueHomeFragmentViewModel::class.java), this)
        // The view model is observed first and then stored; both get calls return the same
        // instance, so the stored field and the observers refer to one object.
        observerUserPreferencesViewModel(viewModelProvider.get(UserPreferencesPluginViewModel::class.java), this, this)
        this.userPreferencesPluginViewModel = viewModelProvider.get(UserPreferencesPluginViewModel::class.java)
        // Creates the tickets view model early when ticketing is enabled; the ticketing block
        // further down gets the same instance again and attaches its observers.
        RemoteConfigRepository.takeIf { it.isTicketingEnabled() }?.let {
            this.ticketingViewModel = viewModelProvider[TicketsViewModel::class.java]
        }
        this.provider = viewModelProvider



        //Connectivity
        observeConnectivityViewModel(connectivityViewModel, this)

        // Must run before any userOptionSelected call, because analyticsListeners is lateinit and
        // is filled only here.
        setupAnalytics()

        if (BaseApplication.getInstance().defaultsModuleConfig.isIdentityEnabled) {
            // Created only when identity is enabled; every later sign-in prompt call uses a safe
            // call, so with identity off they do nothing.
            signInPromptDelegate = SignInPromptDelegate(this, this, true)
        }

        handleIfPushMessage()
        val remoteConfigRepository = RemoteConfigRepository
        lifecycleScope.launch {
            refreshOrderHistoryIfEnabled(remoteConfigRepository)
        }
        // Both the plugin view model and the full order-history view model report completed-order
        // taps, and each one opens the same detail screen and sends the same analytics event.
        if (remoteConfigRepository.isOrderHistoryEnabled()) {
            viewModelProvider.get(OrderHistoryPluginViewModel::class.java).apply {
                seeAllOrdersHistoryLiveData.observe(this@MultiVenueHomeActivity, EventObserver {
                    showOrderHistoryFragment()
                    CommerceAnalytics.reportOrderHistorySeeAllOrders()
                })
                orderHistoryCompletedClickedLiveData.observe(this@MultiVenueHomeActivity, EventObserver {
                    showOrderHistoryCompletedDetailFragment(it)
                    CommerceAnalytics.reportOrderHistoryCompletedOrderViewed()
                })

            }

            provider.get(OrderHistoryViewModel::class.java).apply {
                orderHistoryCompletedClickedLiveData.observe(this@MultiVenueHomeActivity, EventObserver {
                    showOrderHistoryCompletedDetailFragment(it)
                    CommerceAnalytics.reportOrderHistoryCompletedOrderViewed()
                })
            }
        }
        // The fast-track view model is observed and kept only when the flag is on; otherwise
        // fastTrackPluginViewModel stays null for outside readers.
        remoteConfigRepository.takeIf { it.isFastTrackEnabled() }?.let {
            val activity: AppCompatActivity = this
            val fastTrackViewModel = viewModelProvider.get(FastTrackPluginViewModel::class.java)
            observeFastTrackViewModel(fastTrackViewModel, this, activity)
            fastTrackPluginViewModel = fastTrackViewModel
        }
        remoteConfigRepository.takeIf { it.isTicketingEnabled() }?.let {
            val ticketingModel = viewModelProvider[TicketsViewModel::class.java]
            observeTicketsViewModel(ticketingModel, this)
            ticketingViewModel = ticketingModel
        }
        if (BaseApplication.getInstance().defaultsModuleConfig.isIdentityEnabled) {
            observeUserViewModel()
        }
        // Starts the sign-in prompt in the activity's lifecycle scope; when the delegate was never
        // created this does nothing.
        lifecycleScope.launch {
            startSignInPrompt()
        }
        // A venue launch passed in through newIntentToLaunchVenue: the current UI venue is set
        // before NavigationActivity starts, so that activity opens on the selected venue.
        val uri = intent.getStringExtra(MULTI_VENUE_INTENT_WL_URI)
        val venueId = intent.getStringExtra(MULTI_VENUE_INTENT_VENUE_ID)
        if (venueId != null && uri != null) {
            DefaultsModule.instance.currentUiVenueId = venueId
            startActivity(NavigationActivity.newIntentForWearLynxInvitation(this, uri, venueId))
        }
    }

    /**
     * Shows the connectivity error snack bar, anchored to nav_host with a retry action, when the
     * delayed observer reports true, and hides it when it reports false; the 2_000 ms delay is
     * passed to the observer. If nav_host is missing, nothing is shown.
     */
    private fun observeConnectivityViewModel(viewModel: ConnectivityViewModel, observer: LifecycleOwner) {
        ConnectivitySnackBar.DelayedBooleanTrueObserver(
                observer, viewModel.displayBadConnectionLiveData, delayInMilli = 2_000L,
                function = { showConnectivityError ->
                    if (showConnectivityError) findViewById<View>(R.id.nav_host)?.let {
                        ConnectivitySnackBar.showConnectivityErrorMessage(
                                this@MultiVenueHomeActivity, it, connectivityRetryAction(this@MultiVenueHomeActivity)
                        )
                    }
                    else ConnectivitySnackBar.unShowConnectivityErrorMessage()
                }
        )


    }

    /**
     * contentIfNotHandled hands out each navigation event once, so a configuration change does not
     * open the edit-preference screen a second time.
     */
    private fun observerUserPreferencesViewModel(viewModel: UserPreferencesPluginViewModel, observer: LifecycleOwner, context: Context) {
        viewModel.launchEditPreferenceFragmentLiveData.observe(observer, {
            it?.contentIfNotHandled?.let { question ->
                showBackButton(true, BACK_ICON);

                val title = getString(R.string.edit_user_preferences)
                showTitle(title)

                val destination = R.id.editPreferenceFragment
                // Passes the selected question with a null second argument to the edit-preference
                // destination.
                val arguments = EditPreferenceFragmentArgs(question, null).toBundle()
                navController.navigate(destination, arguments)
            }
        })

        // peekContent reads the flag without consuming it, so the dialog shows again while the
        // error is set; only the OK button clears it through errorOnPostPreferencesDismissed.
        viewModel.errorOnPostPreferencesOccurredLiveData.observe(observer, {
            if (it?.peekContent() == true) {
                AlertDialog.Builder(context, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
                        .setMessage(getString(R.string.post_preferences_error))
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            viewModel.errorOnPostPreferencesDismissed()
                            dialog.dismiss()
                        }.create().show()
            }
        })

        // Read once when the observers are set up; if the application has no user module, the
        // change notification is skipped by the safe call.
        val userModule = BaseApplication.getInstance().userModule;
        viewModel.notifyDataSetPluginChangedLiveData.observe(observer, {
            it?.contentIfNotHandled?.let {
                userModule?.notifyDataSetPluginPreferencesChanged();
            }
        })
    }

    /**
     * Routes each home-fragment event to its handler; null values are ignored, and the logger and
     * more-info events act only on true.
     */
    private fun observeMultiVenueFragmentViewModel(viewModel: MultiVenueHomeFragmentViewModel, observer: LifecycleOwner) {
        viewModel.onVenueSelectedLiveData.observe(observer, { cardInfo ->
            cardInfo?.let { onVenueSelected(it) }
        })
        viewModel.onWebsiteSelectedLiveData.observe(observer, { url ->
            url?.let { onWebsiteSelected(it) }
        })
        viewModel.onMultiVenueScreenDisplayedLiveData.observe(observer, {
            it?.contentIfNotHandled?.let { if (it) onMultiVenueScreenDisplayed() }
        })
        viewModel.onLoggerSelectedLiveData.observe(observer, {
            it?.let { if (it) onLoggerSelected() }
        })
        viewModel.onMoreInfoSelectedLiveData.observe(observer, {
            it?.let { if (it) onMoreInfoSelected() }
        })
    }

    private fun observeTicketsViewModel(viewModel: TicketsViewModel, observer: LifecycleOwner) {
        // Construction wires the shared ticket observers, passing showUser, goToAddTicketManual
        // and navController as callbacks for them to call.
        TicketsViewModelObservers(this, viewModel, ::showUser, ::goToAddTicketManual, navController)
        //Ticket Plugin
        viewModel.addTicketResponseLiveData.observe(this, { response ->
            if (response.first) {
                sendGAEvent("Me (Brand level)", "Add Mobile Tickets Tapped", "Add Ticket Success")
                navController.popBackStack()
            } else {
                sendGAEvent("Me - Add Ticket", "Add Ticket Failure", null)
            }
        })
        // A null text drops the stored snack bar reference without dismissing anything on screen.
        viewModel.showSnackBarLiveData.observe(this, { textToDisplay ->
            textToDisplay?.let {
                showSnackBar(it)
            } ?: run {
                snackNotificationBar = null
            }
        })
        // Hides the app bar while the ticket pager is open; onBackPressed on TicketPagerFragment
        // makes it visible again.
        viewModel.selectedTicketLiveData.observe(observer) { event ->
            navController.navigate(R.id.ticketPagerFragment)
            sendGAEvent("Me (Brand level)", "My Mobile Ticket Tapped", event?.productDetails?.displayName)
            appBarLayout?.visibility = View.GONE
        }

        viewModel.selectedShopTicketsLiveData.observe(observer) {
            val url = resources.getString(R.string.brand_level_tickets_purchase)
            // appendToken = true makes showWebFragment add the in-app and session query parameters
            // to this URL.
            onWebsiteSelected(url, true)
            sendGAEvent("Me (Brand level)", "Shop Tickets Tapped", "")
        }

        viewModel.selectedDontSeeTicketsLiveData.observe(observer) {

            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.theme, typedValue, true)
            // Shows the help tooltip as a dialog fragment on the activity's fragment manager,
            // outside the navigation graph.
            TooltipDontSeeTicketHelpFragment().show(supportFragmentManager, "TooltipDontSeeTicketHelpFragment")

            sendGAEvent("Me (Brand level)", "Mobile Tickets and Vouchers Tooltip", "")

        }

        viewModel.selectedAddTicketsLiveData.observe(observer) {
            // An empty barcode selects the manual-entry path in goToAddTicketManual, so no scan
            // analytics event is sent.
            goToAddTicketManual("")
            sendGAEvent("Me (Brand level)", "Add Mobile Tickets Tapped", "")
        }

        viewModel.takePhotoClickedLiveData.observe(observer, EventObserver {
            showTakePhotoOrChoosePhoto(true, it)
        })
        viewModel.choosePhotoClickedLiveData.observe(observer, EventObserver {
            showTakePhotoOrChoosePhoto(false, it)
        })

        viewModel.dismissTakePhotoFragmentLiveData.observe(observer, EventObserver {
            // Closing the take-photo screen goes through onBackPressed, which sends a
            // TakePhotoFragment back to the ticket pager.
            onBackPressed()
        })

        //update toolbar title for ticket photo previews
        viewModel.previewPhotoShownLiveData.observe(observer, EventObserver {
            val text = getString(R.string.ticket_preview_photo)
            showTitleWithColor(text, true, colorPrimary, CLOSE_ICON)
        })

        viewModel.selectedAddTicketsDontSeeLiveData.observe(observer) {
            sendGAEvent("Me (Brand level)", "Mobile Tickets and Vouchers Tooltip", "Add Tickets")
        }
        viewModel.passPhotoEventLiveData.observe(observer) { event ->
            sendGAEvent(event.eventCategory, event.eventAction.actionName, event.eventLabel)
        }
    }

    /**
     * Shows the ticket message only if one exists and has not been dismissed. The dismissed flag
     * defaults to true when the view model or its value is missing, so for example a message with
     * a false flag is shown, while a message with a null flag is not.
     */
    private fun showSnackBarIfNotDismissed() {
        val message = ticketingViewModel?.showSnackBarLiveData?.value
        val toastDismissed = ticketingViewModel?.toastDismissedLiveData?.value ?: true
        if (message == null || toastDismissed) return
        showSnackBar(message)
    }

    private fun showSnackBar(message: String) {
        // Anchors to the container view if the layout has one, otherwise to the first child of the
        // window content root when that child is a ViewGroup; with neither, no snack bar is
        // created.
        val content = findViewById<ViewGroup>(R.id.container) ?: findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ViewGroup
        content?.let {
            // The dismiss callback tells the view model the message was dismissed, which stops
            // showSnackBarIfNotDismissed from showing it again; showingToast marks it as
            // displayed.
            snackNotificationBar = SnackNotificationBar({ }, { ticketingViewModel?.toastDismissed() })
            snackNotificationBar?.show(it, message)
            ticketingViewModel?.showingToast()
        }
    }

    private fun showOrderHistoryCompletedDetailFragment(orderId: String) {
        val destination = R.id.orderHistoryDetailFragment
        val arguments = OrderHistoryDetailFragmentArgs(orderId).toBundle()
        navController.navigate(destination, arguments)
        showTitle(getString(R.string.order_history_detail), true)
    }

    private fun showOrderHistoryFragment() {
        val destination = R.id.order_history
        // Opens the order list with an empty string as its only argument.
        val arguments = OrderHistoryFragmentArgs("").toBundle()
        navController.navigate(destination, arguments)
        showTitle(getString(R.string.order_history), true)
    }

    /**
     * Forwards a push notification only when the extras hold both a Message parcelable and a venue
     * id string; the messaging screen is started through the application instance instead of this
     * activity.
     */
    private fun handleIfPushMessage() {
        intent.extras?.let { bundle ->
            (bundle.getParcelable<Parcelable>(INTENT_EXTRA_MESSAGE_ID) as? Message)?.let { message ->
                bundle.getString(VENUE_ID)?.let { venueId ->
                    val messagingIntent = NavigationActivity.startMessageIntent(this, venueId, message)
                    BaseApplication.getInstance().startActivity(messagingIntent)
                }
            }
        }
    }

    /**
     * Asks only when the device has a Bluetooth adapter and it is off; on devices without
     * Bluetooth the adapter is null and nothing is shown. Allow checks the state again before
     * enabling, because it may have changed while the dialog was open.
     */
    private fun askToEnableBlueToothDialog() {
        mBluetoothAdapter?.let {
            if (!it.isEnabled) {
                AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setMessage(R.string.dialog_bluetooth_message)
                        .setPositiveButton(R.string.allow) { _, _ -> if (!mBluetoothAdapter!!.isEnabled) mBluetoothAdapter!!.enable() }
                        .setNegativeButton(R.string.deny) { dialog, _ -> dialog.dismiss() }
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        (application as RefApplication).navigationListener = this
        val remoteConfig = RemoteConfigRepository
        // With fast track enabled, marks the fast-track repository as running as a brand-level
        // plugin.
        if (remoteConfig.isFastTrackEnabled() && remoteConfig.isFastTrackEnabled()) {
            FastTrackRepository.isBrandLevelPlugin = true
        }
    }

    override fun onResume() {
        super.onResume()

        // Coming back to the foreground during a takeover schedule while no takeover is playing restarts from the splash screen.
        if (takeOverViewModel?.isInTakeover == false &&
                takeOverViewModel?.isTakeOverDataLoadedCached == true &&
                takeOverViewModel?.isInTakeOverSchedule() == true &&
                isAppBackgrounded) {
            // The flag is cleared before the splash restart, so a later resume does not trigger
            // the restart again.
            isAppBackgrounded = false

            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
        // Hides and stops the prompt when the application says it should not show, and stops it
        // again once the user is found to be signed in, since the signed-in check is asynchronous.
        lifecycleScope.launch {
            val shouldShowSignInPrompt = BaseApplication.getInstance().shouldShowSignInPrompt()
            if (!shouldShowSignInPrompt) {
                signInPromptDelegate?.stop()
                signInPromptDelegate?.dismissSignInPrompt(this@MultiVenueHomeActivity)
            }
            val authManager = BaseApplication.getInstance().authManager
            if (authManager.isUserSignedInAsync()) {
                stopSignInPrompt()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isAppBackgrounded = true
    }

    /**
     * Tints every menu icon white; each item in the inflated menu must have an icon, because the
     * non-null assertion throws otherwise.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.let {
            val numToReset = it.size()
            if (numToReset > 0) {
                for (i in 0 until numToReset) {
                    it.getItem(i).icon!!.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                }
            }
        }

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host)
        val currentFragment = navHostFragment?.childFragmentManager?.fragments?.lastOrNull()
        // The user action is hidden by default and shown only on the home fragment with identity
        // enabled; the sign-in screens instead get a close icon and the logo.
        val userItem = menu.findItem(R.id.action_user)
        userItem.isVisible = false
        if (currentFragment is MultiVenueHomeFragment) {
            if (BaseApplication.getInstance().defaultsModuleConfig.isIdentityEnabled) {
                showBackButton(false, 0)
                userItem.isVisible = true
                showLogo()
            }
        } else if (currentFragment is UserModuleSplashFragment ||
            currentFragment is AccountOverviewFragment ||
            currentFragment is PreSignInFragment
        ) {
            showBackButton(true, CLOSE_ICON)
            showLogo()
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.venue_action_bar, menu)
        val userItem = menu.findItem(R.id.action_user)
        // Sets the first visibility of the user action from the identity flag;
        // onPrepareOptionsMenu can then change it for each fragment.
        userItem.isVisible = BaseApplication.getInstance().defaultsModuleConfig.isIdentityEnabled
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar navigation icon goes through onBackPressed, so it follows the same
            // per-fragment rules as the hardware back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_user -> {
                // Opens the account area and stops the sign-in prompt, since the user has chosen
                // to go there.
                showUser()
                stopSignInPrompt()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Decrements the shared instance counter and pushes the new value to Crashlytics.
        setMultivenueActivityCount(--multivenueActivityCount)

        // Removes the listener added in onCreate and drops the view and delegate references, so
        // callbacks arriving after destruction do not touch released views.
        navController.removeOnDestinationChangedListener(onDestinationChangedListener)
        this.signInPromptDelegate = null
        this.snackNotificationBar = null
        appBarLayout = null
        toolbar = null
        toolbarLogo = null
        toolbarTitle = null
        toolBarLayout = null

    }

    /**
     * Activity-scoped view model, shared by the sign-in observers and onLoginSuccess.
     */
    private val userModuleViewModel: UserModuleViewModel by viewModels()

    private fun observeUserViewModel() {

        //Analytics
        fun sendSignInEvent(activity: MultiVenueHomeActivity, action: String) {
            activity.sendGAEvent("Sign In", action, null)
        }

        // Each sign-in state event is reported as a "Sign In" analytics action with no label.
        userModuleViewModel.dismissSignInNotificationLiveData.observe(this) {
            sendSignInEvent(this, "Dismiss Notification")
        }

        userModuleViewModel.displaySignInNotificationLiveData.observe(this) {
            sendSignInEvent(this, "Display Sign In Notification")
        }

        userModuleViewModel.signUpSuccessLiveData.observe(this) {
            sendSignInEvent(this, "Sign Up Success")
        }

        userModuleViewModel.signInSuccessLiveData.observe(this) {
            sendSignInEvent(this, "Sign In Success")
            // After a successful sign-in the sign-in state is synced in the lifecycle coroutine
            // scope.
            lifecycle.coroutineScope.launch {
                syncSignInState(this@MultiVenueHomeActivity)
            }
        }
        userModuleViewModel.signOutLiveData.observe(this, EventObserver(signOutCallback))


        // Syncs the user module state once, when the observers are set up.
        lifecycle.coroutineScope.launch {
            syncUserModuleState()
        }
    }

    private fun sendGAEvent(category: String, action: String, label: String?) {
        BaseApplication.getInstance().googleAnalytics.sendGAEvent(category, action, label)
    }

    /**
     * invalidateTitleToolbar runs first so that the action bar title and up button are turned off
     * before the logo replaces the title text.
     */
    private fun showLogo() {
        invalidateTitleToolbar()
        toolbarLogo?.visibility = View.VISIBLE
        toolbarTitle?.visibility = View.GONE
    }

    /**
     * Unlike the overridden two-argument showTitle, this one keeps toolBarLayout visible and
     * writes the text into the custom title view instead of the action bar title.
     */
    private fun showTitle(title: String) {
        toolBarLayout?.visibility = View.VISIBLE
        toolbarLogo?.visibility = View.GONE
        toolbarTitle?.visibility = View.VISIBLE
        toolbarTitle?.text = title
    }

    /**
     * Chooses the back behaviour from the nav host's top child fragment: sign-in screens return to
     * home, editors handle back themselves, the ticket pager goes back to the account area, home
     * finishes the activity, and take-photo returns to the ticket pager.
     */
    override fun onBackPressed() {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host)
        val currentFragment = navHostFragment?.childFragmentManager?.fragments?.lastOrNull()
        when (currentFragment) {
            is PreSignInFragment, is AccountOverviewFragment -> {
                navController.navigate(MultiVenueNavGraphDirections.actionMultiVenueHomeFragment())
            }
            is EditProfileFragment -> {
                currentFragment.allowBackPress()
            }
            is EditPreferenceFragment -> {
                // The edit-preference fragment returns true when it has handled back itself; only
                // otherwise is the destination popped.
                if (!currentFragment.handleBackPressed(this)) {
                    navController.popBackStack()
                }
            }
            is TicketPagerFragment -> {
                showUser()
                appBarLayout?.visibility = View.VISIBLE
            }
            is MultiVenueHomeFragment -> {
                finish()
            }
            is TakePhotoFragment -> {
                appBarLayout?.visibility = View.GONE
                navController.navigate(R.id.ticketPagerFragment)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Re-installs the toolbar as the action bar, with no navigation icon, only when its layout was
     * hidden; the title and up button are turned off in either case. Whenever a toolbar exists,
     * toolBarLayout must be non-null.
     */
    private fun invalidateTitleToolbar() {
        toolbar?.let {
            if (toolBarLayout!!.visibility != View.VISIBLE) {
                toolBarLayout!!.visibility = View.VISIBLE
                setSupportActionBar(it)
                it.navigationIcon = null
                supportActionBar?.show()
            }
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    /**
     * Does nothing when identity is disabled; otherwise it records the brand "Me" page view and
     * navigates into the user module graph, marked as coming from the multi-venue screen.
     */
    private fun showUser() {
        @Suppress("ControlFlowWithEmptyBody")
        if (!BaseApplication.getInstance().defaultsModuleConfig.isIdentityEnabled) {
        } else {
            BaseApplication.getInstance().googleAnalytics.meBrandPageViewed()
            navController.navigate(
                MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToUserModuleNavigation(
                    argsIsMultivenueIsComingFromMultiVenue = true
                )
            )
        }
    }

    /**
     * Navigation inside the user module is delegated to UserModuleNavigationDelegate, which is
     * created on first use with this navController.
     */
    override fun showUserModuleScreen(screen: UserModuleScreen) {
        userModuleNavigationDelegate.showScreen(screen);
    }

    /**
     * Navigates to the car finder, then sets the title and reports the choice to the analytics
     * listeners through userOptionSelected.
     */
    override fun showCarFinder(activity: AppCompatActivity) {
        navController.navigate(R.id.car_finder_fragment)
        val category = activity.getString(R.string.ga_carfinder)
        val title = activity.getString(R.string.car_finder)
        userOptionSelected(category, title)
    }

    override fun resetUserModuleFragment() {}


    override fun showBottomNavigation(shouldShowBottomNavigation: Boolean) {}

    /**
     * Shows the title with a back button, then notifies each registered analytics listener;
     * setupAnalytics registers only Google Analytics.
     */
    private fun userOptionSelected(category: String, title: String) {
        showTitle(title, true)
        for (dataListener in analyticsListeners) {
            dataListener.userOptionSelected(category, false, null)
        }
    }

    /**
     * Filled by setupAnalytics in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var analyticsListeners: List<AnalyticsListener>

    /**
     * Closes a visible sign-in prompt, records the success in the user module view model (whose
     * observer sends analytics and syncs state), then loads the user's preference data.
     */
    override fun onLoginSuccess() {
        signInPromptDelegate?.let {
            if (it.isVisible()) {
                it.dismissSignInPrompt(this)
            }
        }
        userModuleViewModel.signInSuccess()
        loadUserPreferencesCustomerData()
    }

    override fun onSignUpSuccess() {
        userModuleViewModel.signUpSuccess()
    }

    override fun showMessagesOnResume() {}
    /**
     * Hides the custom title layout and shows the text as the action bar title on the primary
     * colour.
     */
    override fun showTitle(text: String?, showBackButton: Boolean) {
        toolBarLayout?.visibility = View.GONE
        showTitleWithColor(text, showBackButton, colorPrimary)
    }

    /**
     * A color of 0 falls back to colorPrimary. The toolbar is set as the action bar again on each
     * call, so the title, the back icon and show() act on this toolbar.
     */
    private fun showTitleWithColor(text: String?, showBackButton: Boolean, color: Int, icon: Int = BACK_ICON) {
        toolbar?.let {
            if (color == 0) {
                it.setBackgroundColor(colorPrimary)
            } else {
                it.setBackgroundColor(color)
            }
        }
        setSupportActionBar(toolbar)

        showBackButton(showBackButton, icon)
        toolbarLogo?.visibility = View.GONE
        supportActionBar?.apply {
            show()
            setDisplayShowTitleEnabled(true)
            title = text
        }
    }

    /**
     * The icon is cleared first, so calling with false leaves no navigation icon; with true, the
     * drawable is tinted white (SRC_ATOP) before it is set. If the drawable is not found, no icon
     * is set.
     */
    private fun showBackButton(showBackButton: Boolean, icon: Int) {
        toolbar?.let {
            it.navigationIcon = null
            if (showBackButton) {
                ContextCompat.getDrawable(this, icon)?.let {
                    it.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
                    toolbar?.navigationIcon = it
                }
            }
        }
    }

    private suspend fun startSignInPrompt() {
        signInPromptDelegate?.start()
    }

    private fun stopSignInPrompt() {
        signInPromptDelegate?.stop()
    }

    /**
     * Each car finder callback below maps to one "Carfinder" analytics action with no label.
     */
    private fun sendCarFinderEvent(eventAction: String) {
        BaseApplication.getInstance().googleAnalytics.sendGAEvent("Carfinder", eventAction, null)
    }

    override fun onSaveLocationClicked() {
        sendCarFinderEvent("Save Location")
    }

    override fun onChangeLocationClicked() {
        sendCarFinderEvent("Forget Saved Location")
    }

    override fun onLocationViewed() {
        sendCarFinderEvent("View Saved Location")
    }

    override fun onDirectionsClicked() {
        sendCarFinderEvent("Directions")
    }

    /**
     * Forwards the prompt's analytics event to the application.
     */
    override fun onSignInPrompt(analyticsEvent: AnalyticsEvent) {
        (application as BaseApplication).registerAnalyticsEvent(analyticsEvent)
    }

    /**
     * Builds the listener list once; userOptionSelected walks it in this order.
     */
    private fun setupAnalytics() {
        val analyticsListeners = ArrayList<AnalyticsListener>()
        val googleAnalytics = BaseApplication.getInstance().googleAnalytics
        analyticsListeners.add(googleAnalytics)
        this.analyticsListeners = analyticsListeners
    }

    /**
     * The options menu is invalidated after navigating, so onPrepareOptionsMenu updates the
     * toolbar for the new top fragment.
     */
    private fun showMultiVenueList() {
        val action = MultiVenueNavGraphDirections.actionMultiVenueHomeFragmentToInfoListFragment()
        navController.navigate(action)
        invalidateOptionsMenu()
    }

    /**
     * venueId and venueName must be non-null, or the assertions throw; the selection is stored in
     * the view model before the venue home page starts.
     */
    internal fun onVenueSelected(venueInfo: CardInfo) {
        multiVenueHomeViewModel?.let {
            it.setVenueSelected(venueInfo.venueId!!, venueInfo.venueName!!)
        }

        loadVenueHomePage(venueInfo)
    }

    /**
     * Hands the venue id and its wait-times flag to the application, which opens the venue home
     * page.
     */
    private fun loadVenueHomePage(venueInfo: CardInfo) {

        (application as BaseApplication).startVenueHomePage(this, venueInfo.venueId!!, venueInfo.isShowWaitTimes)
    }

    private fun onWebsiteSelected(url: String, appendToken: Boolean = false) {
        var absoluteUrl = url
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            absoluteUrl = "https://$absoluteUrl"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        showWebFragment(absoluteUrl, appendToken)
        showLogo()
        BaseApplication.getInstance().googleAnalytics.websiteSelectedFromMultiVenueHome()
    }

    /**
     * Resets the toolbar to the logo, with no title or up button, each time the home screen
     * reports it is displayed.
     */
    private fun onMultiVenueScreenDisplayed() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
        }
        showLogo()
        BaseApplication.getInstance().googleAnalytics.multiVenueBrandHomeScreenDisplayed()
    }

    private fun onLoggerSelected() {
        startActivity(LoggerActivity.newIntent(this, LoggerInteractorImpl()))
    }

    private fun onMoreInfoSelected() {
        showMultiVenueList()
        BaseApplication.getInstance().googleAnalytics.aboutVidantaSelectedFromMultiVenueHome()
    }

    override fun onInfoListDisplayed() {
        showLogo()
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Stores the chosen module in the view model, then routes by its type; the analytics label
     * falls back to an empty string.
     */
    override fun onInfoItemSelected(info: Module) {
        multiVenueHomeViewModel?.setModule(info)
        if (info?.type == HTML) {
            loadInfoWebFragment(info)
        } else if (info?.type == JSON) {
            loadInfoDetailFragment(info)
        }
        BaseApplication.getInstance().googleAnalytics.infoOptionTappedFromAboutVidantaBrand(info?.label ?: "")
    }

    private fun loadInfoWebFragment(info: Module?) {
        // The module must be non-null with a URL, which opens in a browser tab rather than a
        // fragment.
        val url: String = info!!.url
        displayChromeCustomTab(url)
    }

    /**
     * With appendToken, the in-app flag and the current auth token are added as a query string,
     * e.g. a base URL becomes base?te2_in_app=true&te2_session=<token>; without it, the URL opens
     * unchanged.
     */
    private fun showWebFragment(url: String, appendToken: Boolean = false) {
        var urlWithSession = url
        if (appendToken) {
            urlWithSession += "?te2_in_app=true&te2_session=${BaseApplication.getInstance().authToken}"
        }
        displayChromeCustomTab(urlWithSession)
    }

    private fun loadInfoDetailFragment(info: Module?) {
        // Loads the brand info detail asynchronously; onData switches to the UI thread before it
        // touches fragments or the toolbar, and on an error no screen is shown.
        MultiVenueDataInteractor.getBrandInfoDetail(application, info!!, object : DataCallback<BrandInfo> {
            override fun onData(data: BrandInfo) {
                runOnUiThread {
                    // Replaces the nav_host container directly through the fragment manager rather
                    // than navController; the named back-stack entry lets the default back
                    // handling remove it again.
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                        .replace(R.id.nav_host, MultiVenueInfoDetailFragment.newInstance(data))
                        .addToBackStack("MultiVenueInfoDetailFragment").commit()
                    val label: String = info!!.label
                    showTitle(label)
                }
            }

            override fun onError(throwable: Throwable) {}
        })
    }

    private fun loadUserPreferencesCustomerData() {
        // Fetches the preference data in the lifecycle scope, so the request is cancelled if the
        // activity is destroyed.
        lifecycleScope.launch { fetchUserPreferencesCustomerData() }
    }

    //Fast Track Plugin
    private fun observeFastTrackViewModel(viewModel: FastTrackPluginViewModel, observer: LifecycleOwner, activity: AppCompatActivity) {
        // Each redirect LiveData gets an EventObserver built by its redirect helper from the
        // activity and this listener, so each redirect event is consumed once.
        viewModel.redirectToMovieWorldLiveData.observe(observer, EventObserver(movieWorldRedirect(activity, this)))
        viewModel.redirectToSeaWorldLiveData.observe(observer, EventObserver(seaWorldRedirect(activity, this)))
        viewModel.redirectToWetNWildLiveData.observe(observer, EventObserver(wetNWildRedirect(activity, this)))
    }

    /**
     * Opens the photo screen in take or choose mode for the given photo reference, shows the app
     * bar with the custom layout hidden, and uses a close icon with a title that matches the mode.
     */
    private fun showTakePhotoOrChoosePhoto(isTakePhoto: Boolean, photocard: PhotoRef) {
        val action = R.id.takePhotoFragment
        val arguments = TakePhotoFragmentArgs(isTakePhoto, photocard).toBundle()
        navController.navigate(action, arguments)
        //needs close button
        appBarLayout?.visibility = View.VISIBLE
        toolBarLayout?.visibility = View.GONE
        val text = if (isTakePhoto) {
            getString(R.string.ticket_take_a_photo)
        } else {
            getString(R.string.ticket_camera_roll)
        }

        showTitleWithColor(text, true, colorPrimary, CLOSE_ICON)
    }

    /**
     * An empty barcode means manual entry: no scan event is sent and the manual title is used,
     * while a scanned value sends the scan event and uses the scan title. The legacy flag picks
     * which add-ticket destination receives the barcode and the emptiness flag.
     */
    private fun goToAddTicketManual(barCodeValue: String) {
        val isBarCodeEmpty = barCodeValue.isEmpty()
        if (!isBarCodeEmpty) {
            sendGAEvent("Me - Add Ticket", "Scan Ticket Code", null)
        }
        if (BaseApplication.getInstance().defaultsModuleConfig.useLegacyAddTicket) {
            val action = R.id.addManualTicketFragmentLegacy
            val arguments = AddManualTicketFragmentLegacyArgs(barCodeValue, isBarCodeEmpty).toBundle()
            navController.navigate(action, arguments)
        } else {
            val action = R.id.addManualTicketFragment
            val arguments = AddManualTicketFragmentArgs(barCodeValue, isBarCodeEmpty).toBundle()
            navController.navigate(action, arguments)
        }
        if (isBarCodeEmpty) {
            showTitleWithColor(getString(R.string.add_tickets_manual_title), true, colorPrimary)
        } else {
            showTitleWithColor(getString(R.string.scan_order_title), true, colorPrimary)
        }
    }
}
