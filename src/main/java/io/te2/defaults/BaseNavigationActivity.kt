/*
 * Abstract host activity that owns the bottom navigation bar, the toolbar and one fragment
 * container, and routes tab taps, action-bar items, deep-link intents and message actions to a
 * fragment, dialog or custom tab. onCreate resolves the venue id from the intent extra or data
 * URI, then gets the activity-scoped view models, applies the takeover theme, reads the theme
 * colors, binds the views and registers itself with the info, maps and messages modules. Most
 * screen changes replace the container and push a back-stack entry. They also update the shared
 * flags showMessagesAction and selectedMenuItemId before invalidateOptionsMenu rebuilds the action
 * bar. Subclasses supply venue resolution, takeover theming, URI handling, the toolbar delegate
 * and the home, user, commerce and map screens.
 */
package io.te2.defaults

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodex.android.te2.events.EventsModuleFragment
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.fragment.EventsDetailsFragment
import com.renvodex.android.te2.infos.InfoModule
import com.renvodex.android.te2.infos.InfoModuleFragment
import com.renvodex.android.te2.infos.InfoModuleListener
import com.renvodex.android.te2.infos.InfoModuleViewModel
import com.renvodex.android.te2.infos.analytics.InfoAnalytics
import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider
import com.renvodex.android.te2.infos.fragment.InfoHiddenFragment
import com.renvodex.android.te2.infos.fragment.InfoWebViewFragment
import com.renvodex.android.te2.infos.fragment.ParkHoursFragment
import com.renvodex.android.te2.infos.logger.LoggerActivity
import com.renvodex.android.te2.infos.logger.LoggerFragment
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.maps.fragment.PoiDetailFragment
import com.renvodex.android.te2.maps.fragment.SingleCategoryFragment
import com.renvodex.android.te2.maps.util.WaitTimeUtils
import com.renvodex.android.te2.messages.MessagesBadgeUpdater
import com.renvodex.android.te2.messages.MessagesListFragment
import com.renvodex.android.te2.messages.MessagesModule
import com.renvodex.android.te2.messages.MessagesModuleAnalytics
import com.renvodex.android.te2.messages.MessagesModuleProvider
import com.renvodex.android.te2.messages.MessagesViewModel
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.tracker.TrackerModule
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition
import com.renvodex.android.te2.user.UserModuleViewModel
import com.renvodex.android.te2.user.activity.SignInActivity
import com.renvodex.android.te2.venue.openhours.HoursViewModel
import com.renvodex.te2.core.AnalyticsEvent
import com.renvodex.te2.core.customtab.ChromeCustomTabUtils
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Link
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageTriggeredAction
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Product
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.VQManagementDialogConfig
import com.renvodex.te2.core.sharedprefs.SharedPrefsHelperFactory
import com.renvodex.te2.core.util.BottomNavigationViewHelper
import com.renvodex.te2.core.util.ImageUtils
import com.renvodex.te2.core.util.KeyboardUtils
import com.renvodex.te2.core.util.Logger

import io.te2.defaults.analytics.AnalyticsListener
import io.te2.defaults.analytics.DefaultGoogleAnalytics
import io.te2.defaults.logger.LoggerInteractorImpl
import io.te2.defaults.takeover.TakeoverViewModel
import io.te2.defaults.takeover.model.TakeoverTheme
import io.te2.defaults.views.VQManagementDialog
import io.te2.defaults.views.VQSessionTransferDialog
import io.te2.poi.MapsModuleListener
import io.te2.poi.PoiModuleViewModel
import io.te2.qsmart.FastTrackPluginViewModel
import io.te2.qsmart.view.FastTrackView
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import io.te2.qsmart.viewModel.VqCheckoutViewModel
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.addTickets.AddManualTicketFragment
import io.te2.tickets.addTickets.AddManualTicketFragmentLegacy
import io.te2.tickets.addTickets.ScanTicketsFragment
import io.te2.tickets.ticketDetails.TakePhotoFragment

import java.util.Date

import kotlinx.coroutines.launch

import te2.io.commerce.fragment.DiningFragment
import te2.io.commerce.fragment.StoreFragment
import te2.io.commerce.viewmodel.DiningFragmentViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel
import te2.io.commerce.viewmodel.StoreViewModel
import te2.io.home.view.LiftsTrailsMainFragment
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

/**
 * The Base NavigationActivity that should be extended by a customer-facing application.
 */
abstract class BaseNavigationActivity : AppCompatActivity(), InfoModuleListener,
        InfoModuleFragment.InfoModuleFragmentListener, MapsModuleListener,
        MessagesListFragment.MessagesListFragmentListener, MessagesModuleAnalytics, MessagesModuleProvider,
        StoreFragment.CommerceListener, InfoHiddenFragment.LoggerListener,
        BottomNavigationView.OnNavigationItemSelectedListener, DiningFragment.DiningFragmentListener,
        BaseNavigationListener, SignInPromptListener {

    /**
     * Holds menu ids, intent keys, URL placeholders and factory methods. The factories address the
     * navigation activity class registered on BaseApplication, so they open whichever subclass the
     * app uses.
     */
    companion object {

        /**
         * Numeric ids compared only by setupVenueTitle; they are not the bottom-bar resource ids.
         * Only HOME and MAP change anything special there, and every other id just hides the venue
         * title.
         */
        const val HOME_MENU_ITEM_ID = 1
        const val MAP_MENU_ITEM_ID = 2
        const val DINING_MENU_ITEM_ID = 3
        const val COMMERCE_MENU_ITEM_ID = 8
        const val INFO_MENU_ITEM_ID = 4
        const val USER_MENU_ITEM_ID = 7

        // saving instance state
        const val BUNDLE_SELECTED_MENU_ITEM_ID = "selectedMenuItem"
        /**
         * Request codes matched in onRequestPermissionsResult; they have to stay distinct from
         * each other and from the scanner's camera request code so each when branch gets only its
         * own result.
         */
        const val PERMISSIONS_REQUEST_FINE_LOCATION = 1001
        const val PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 1002

        // deep link path segments
        const val PATH_SEGMENT_MAP = "map"
        /**
         * Segments appended after URI_BASE_CONTENT by the factories below, giving data such as
         * URI_BASE_CONTENT/map/<poiId>, which is later passed to handleUri.
         */
        const val PATH_SEGMENT_PRODUCT = "product"
        const val PATH_SEGMENT_EVENT = "event"
        const val PATH_SEGMENT_VQ = "vq_management_screen"
        const val PATH_SEGMENT_MESSAGE = "message"
        const val PATH_SEGMENT_PAYMENT = "payment"

        /**
         * Private extra keys written next to the data URI by the deprecated factories.
         */
        private const val INTENT_EXTRA_PRODUCT_ID = "INTENT_EXTRA_PRODUCT_ID"
        private const val INTENT_EXTRA_EVENT_ID = "INTENT_EXTRA_EVENT_ID"
        private const val INTENT_EXTRA_MAP_POI_ID = "INTENT_EXTRA_MAP_POI_ID"

        /**
         * DINING_CATEGORY is passed to showMaps when the bottom bar has no dining tab;
         * RIDES_CATEGORY builds the ride wait-times list and names its back-stack entry.
         */
        const val DINING_CATEGORY = "DINING"
        const val RIDES_CATEGORY = "RIDES"
        /**
         * Built from the concrete navigation activity class, so log lines carry the subclass name.
         * BaseApplication.instance must already exist when the companion is first touched.
         */
        val TAG: String = Logger.getTag(BaseApplication.instance.navigationActivityClass)
        /**
         * One name shared by the scanner and the manual-entry fragment, used both as back-stack
         * name and fragment tag.
         */
        const val FRAGMENT_SCAN_TICKET = "ScanTicketActivity"
        /**
         * Placeholder that continueToChromeCustomTabWithToken replaces with selectedVenueId.
         */
        const val VENUE_ID = "{{VENUE_ID}}"
        /**
         * Prefix that gives every intent built here a data URI, for example
         * URI_BASE_CONTENT/<venueId> for a venue home.
         */
        const val URI_BASE_CONTENT = "content://androidx.databinding.library"
        val accessoPaymentBaseDomainName = "solleto.com"

        /**
         * Extras read in onCreate. The venue id extra wins over any data URI, and a missing
         * wait-times extra reads as true.
         */
        const val KEY_VENUE_ID = "venue_id"
        const val KEY_WAIT_TIMES_ENABLED_IN_VENUE = "KEY_WAIT_TIMES_ENABLED_IN_VENUE"
        /*
        Intent key holding the token set when a payment is completed.
         */
        const val KEY_PAYMENT_COMPLETE_TOKEN = "KEY_PAYMENT_COMPLETE_TOKEN"

        const val ENTITLEMENTS = "#/entitlements/"
        /**
         * Placeholder replaced by the signed-in auth token in showCustomTab and
         * continueToChromeCustomTabWithToken.
         */
        const val JWT = "{{JWT}}"

        /**
         * Markers searched for in custom-tab URLs. A URL holding the session key gets the token
         * appended right after it, and one holding the passport flag has that flag swapped for the
         * session key plus token.
         */
        const val AUTH_TOKEN_PASSPORT = "passport=YES"
        const val AUTH_TOKEN_SESSION = "te2_session="
        /**
         * Joins the in-app flag and the session key with +, which Kotlin still accepts as a
         * compile-time constant.
         */
        const val AUTH_TOKEN_QUERY = "te2_in_app=true&"+AUTH_TOKEN_SESSION
        /**
         * Appended to every Food and Bev URL, chosen by isUserInVenue; both begin with an
         * ampersand, so they extend a query string already in the URL.
         */
        const val OVERRIDE_IN_VENUE = "&overrideInVenue=true"
        const val OVERRIDE_OUT_VENUE = "&overrideInVenue=OUT_OF_VENUE"

        /**
         * The venue id goes into the extra that onCreate reads first, and also into the data URI.
         * SINGLE_TOP sends the intent to onNewIntent when this activity is already on top, and
         * NEW_TASK lets a non-activity context start it.
         */
        fun startVenueHomeIntent(context: Context, venueId: String, showWaitTimes: Boolean): Intent {
            return Intent(context, BaseApplication.instance.navigationActivityClass).apply {
                putExtra(KEY_VENUE_ID, venueId)
                putExtra(KEY_WAIT_TIMES_ENABLED_IN_VENUE, showWaitTimes)
                data = Uri.parse("$URI_BASE_CONTENT/$venueId")
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        /**
         * Deprecated map deep link with ACTION_VIEW and data URI_BASE_CONTENT/map/<poiId>. No
         * venue id extra is set, so a fresh activity takes the URI branches in onCreate.
         */
        @Deprecated("")
        fun startMapIntent(context: Context, poiId: String) =
                Intent(context, BaseApplication.instance.navigationActivityClass).apply {
                    putExtra(INTENT_EXTRA_MAP_POI_ID, poiId)
                    action = Intent.ACTION_VIEW
                    data = Uri.parse("$URI_BASE_CONTENT/$PATH_SEGMENT_MAP/$poiId")
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }

        /**
         * Same shape as the map factory, with the data path event/<eventId> and the event extra.
         */
        @Deprecated("")
        fun startEventIntent(context: Context, eventId: String) =
                Intent(context, BaseApplication.instance.navigationActivityClass).apply {
                    putExtra(INTENT_EXTRA_EVENT_ID, eventId)
                    action = Intent.ACTION_VIEW
                    data = Uri.parse("$URI_BASE_CONTENT/$PATH_SEGMENT_EVENT/$eventId")
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }

        /**
         * Same shape as the map factory, with the data path product/<productId> and the product
         * extra.
         */
        @Deprecated("")
        fun startProductIntent(context: Context, productId: String) =
                Intent(context, BaseApplication.instance.navigationActivityClass).apply {
                    putExtra(INTENT_EXTRA_PRODUCT_ID, productId)
                    action = Intent.ACTION_VIEW
                    data = Uri.parse("$URI_BASE_CONTENT/$PATH_SEGMENT_PRODUCT/$productId")
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
    }

    /**
     * The activity is its own InfoModuleListener.
     */
    override val infoModuleListener: InfoModuleListener
        get() = this

    /**
     * Taken from BaseApplication in onCreate and taken again in onNewIntent.
     */
    lateinit var messagesDataProvider: MessagesDataProvider

    /**
     * In this class it is assigned only in onNewIntent, from BaseApplication.
     */
    override var infoDataProvider: InfoDataProvider? = null

    /**
     * Resolved in onCreate from the extra, a deep link or the single-venue resolver; lateinit, so
     * reading it before that throws. continueToChromeCustomTabWithToken substitutes it into URLs.
     */
    lateinit var selectedVenueId: String

    /**
     * ViewModel
     */
    private val provider by lazy {
        // Activity-scoped provider created on first use. Every provider.get in onCreate returns
        // the same instance for this activity across configuration changes.
        ViewModelProviders.of(this)
    }

    /**
     * Filled from BaseApplication by setupMapsModule only while still null, and overwritten in
     * onNewIntent.
     */
    var mapsDataProvider: MapsDataProvider? = null

    /**
     * Started after location permission is granted; this class never assigns it, and the safe
     * calls skip the tracker while it is null.
     */
    var trackerModule: TrackerModule? = null

    protected var liftsTrailsFragment: LiftsTrailsMainFragment? = null

    /**
     * Bound in onCreate. Many methods toggle it, for example GONE for the scanner and map search,
     * and VISIBLE when a title or the logo is shown.
     */
    var bottomNavigationView: BottomNavigationView? = null

    protected var appBarLayout: AppBarLayout? = null

    protected var venueTitleLayout: LinearLayout? = null

    protected var venueTitleText: TextView? = null

    protected var toolbarLogo: ImageView? = null

    protected var toolbar: Toolbar? = null

    protected var toolbarInfoLayout: LinearLayout? = null

    /**
     * Resource id of the tab on screen; handleMenuItemClick compares it with the tapped item to
     * ignore reselection. The setter posts to the UI thread, shows the bar and checks the matching
     * item, so it may be set from any thread and the checked tab follows programmatic navigation.
     */
    protected var selectedMenuItemId = R.id.action_nav_home
        set(value) {
            field = value
            runOnUiThread {
                // show the bottom nav and check the selected item
                bottomNavigationView?.let {
                    it.visibility = View.VISIBLE
                    // findItem gives null for an id missing from the inflated menu, such as dining
                    // in a bar without that tab; then only the visibility changes.
                    val navItem = it.menu.findItem(value)
                    // Only checkable, unchecked items are touched, so items made uncheckable by
                    // setBottomNavCheckable(false) while Messages is shown stay unchecked.
                    if (navItem != null
                            && navItem.isCheckable
                            && !navItem.isChecked) {
                        navItem.isChecked = true
                    }
                }
            }
        }

    /**
     * Set by onMapsSearchOpen and consumed by onPrepareOptionsMenu, which hides the messages item
     * once and resets this flag.
     */
    protected var isMapSearchVisible = false

    /**
     * Decides which action-bar menu onCreateOptionsMenu inflates and whether the messages item is
     * visible. Screens set it before calling invalidateOptionsMenu, and that order matters.
     */
    protected var showMessagesAction = true

    /**
     * Created on first use with this activity as both host and listener, plus the app's
     * multi-venue flag; driven from coroutines in onResume, locationCheck and the Food and Bev
     * prompt.
     */
    internal val signInPromptDelegate by lazy {
        SignInPromptDelegate(this, this, BaseApplication.instance.isMultiVenue)
    }

    /**
     * Resolved in onCreate after setTakeOverTheme, so takeover colors apply; 0 until then.
     * showTitleWithColor reads a color of 0 as colorPrimary.
     */
    @ColorInt
    protected var colorPrimary = 0

    @ColorInt
    protected var colorAccent = 0

    protected var venueHasChanged: Boolean = false

    /**
     * Label of the map category passed to onCategorySelected, cleared by onCategoryUnselected.
     */
    protected var categoryLabel: String? = null

    /**
     * Created in onCreate, which starts fetchCategories right away; subclasses may replace it
     * through the protected setter.
     */
    var baseNavigationActivityViewModel: BaseNavigationActivityViewModel? = null
        protected set

    /**
     * Created only when the ticket module is enabled, otherwise null.
     */
    var ticketsViewModel: TicketsViewModel? = null
        protected set

    /**
     * Activity-ktx delegate that fetches the view model from this activity's store on first
     * access, which needs the activity already attached to its application.
     */
    val userPreferencesPluginViewModel by viewModels<UserPreferencesPluginViewModel>()

    protected lateinit var storeViewModel: StoreViewModel

    /**
     * Obtained in onCreate after the bottom bar is set up; locationCheck reads it, so it must not
     * run earlier.
     */
    lateinit var mapsModuleViewModel: MapsModuleViewModel
        protected set

    val messagesViewModel by viewModels<MessagesViewModel>()

    protected val userModuleViewModel by viewModels<UserModuleViewModel>()

    protected var hoursViewModel: HoursViewModel? = null

    protected lateinit var events2ViewModel: Events2ViewModel

    protected lateinit var diningFragmentViewModel: DiningFragmentViewModel

    protected lateinit var foodAndBeverageViewModel: FoodAndBeverageViewModel

    /**
     * These three stay null in this class; subclasses fill them through the protected setters,
     * with initializeFastTrackPluginViewModel as the hook called from onCreate.
     */
    var virtualQueueManagementViewModel : VirtualQueueManagementViewModel? = null
        protected set

    var fastTrackPluginViewModel : FastTrackPluginViewModel? = null
        protected set

    var vqCheckoutViewModel : VqCheckoutViewModel? = null
        protected set

    /**
     * Set when a Food and Bev custom tab has been opened.
     */
    protected var mCustomTabsFoodAndBevOpened = false

    /**
     * Obtained in onCreate; showRideWaitTimes and showCommerceFoodAndBev call it.
     */
    protected lateinit var poiModuleViewModel: PoiModuleViewModel

    /**
     * Filled by setupAnalytics with the Google Analytics listener only. showDining and
     * userOptionSelected loop over it, so they need onCreate to have run.
     */
    private lateinit var analyticsListeners: List<AnalyticsListener>

    /**
     * Fragment Management
     */
    private var lastTitle: String? = null

    /**
     * InfoModuleViewModel
     */
    private var mInfoModuleViewModel: InfoModuleViewModel? = null

    /**
     * True from onSaveInstanceState until onRestart; while true clearFragmentBackStack does not
     * pop, since changing the back stack after state is saved throws.
     */
    private var mIsSavedInstanceState = false

    /**
     * Last menu seen by onCreateOptionsMenu or onPrepareOptionsMenu, kept so updateBadgeCounter()
     * can refresh the badge outside those callbacks.
     */
    private var mMenu: Menu? = null

    /**
     * Created in onCreate; both updateBadgeCounter overloads depend on it.
     */
    private lateinit var mMessagesBadgeUpdater: MessagesBadgeUpdater

    // fragments
    private var parkHoursFragment: ParkHoursFragment? = null

    // callback actions
    private var pendingAction: Runnable? = null

    private var rideWaitTimesFragment: SingleCategoryFragment? = null

    /**
     * Kept so onRequestPermissionsResult can hand the camera result to the scanner that asked for
     * it.
     */
    private var scanTicketFragment: ScanTicketsFragment? = null

    // takeover
    private var takeoverViewModel: TakeoverViewModel? = null

    /**
     * Swatch of the takeover definition, stored only while a takeover is active and its logo is
     * non-empty.
     */
    private var themeId: String? = null

    /**
     * Copied from the intent in onCreate, true by default, and passed to MapsModule by
     * setupMapsModule.
     */
    private var showWaitTimes = true

    /**
     * Read from the defaults module config in onCreate.
     */
    private var takeoverThemeURL = ""

    /**
     * When set, the Up action on the info screen calls it with a null view instead of the default
     * Up handling.
     */
    private var infoUpClickListener: View.OnClickListener? = null

    /**
     * Bound in onCreate to the takeover icon data; a null list is ignored.
     */
    private val takeOverNavigationIconsObserver = Observer<List<TakeoverTheme.Definition.NavigationIcon>> { navigationIcons ->
        navigationIcons?.apply { setBottomNavigationViewTakeoverIcons(this) }
    }

    /**
     * An empty navBarLogo leaves the logo and themeId untouched. Otherwise the logo is reloaded,
     * and during a takeover themeId takes the definition's swatch.
     */
    private val takeoverThemeDefinitionObserver = Observer<TakeoverTheme.Definition?> { definition ->
        definition?.apply {
            if (definition.navBarLogo.isNotEmpty()) {
                takeOverChangeLogo(definition.navBarLogo)
                takeoverViewModel?.let {
                    if (it.isInTakeover) {
                        themeId = definition.swatch
                    }
                }
            }
        }
    }

    /**
     * A getter, so each read goes through BaseApplication's current instance.
     */
    protected val googleAnalytics: DefaultGoogleAnalytics
        get() = BaseApplication.instance.googleAnalytics

    /**
     * Read from the launch intent in onCreate; null when the extra is absent.
     */
    var paymentCompleteToken: String? = null

    /**
     * Hook for subclasses; the default sets up only the maps module, so overriders call super to
     * keep that.
     */
    protected open fun setupModules() {
        setupMapsModule()
    }

    /**
     * Sets every bottom-bar item's checkable flag. false is used while Messages is shown so no tab
     * looks selected, and true after a tab is handled. Items already in the wanted state are
     * skipped, and a missing bar returns at once.
     */
    protected fun setBottomNavCheckable(checkable: Boolean) {
        if(bottomNavigationView == null)
            return
        val menu = bottomNavigationView!!.menu
        for (i in 0 until bottomNavigationView!!.menu.size()) {
            val menuItem = menu.getItem(i)
            if (menuItem.isCheckable != checkable) {
                menuItem.isCheckable = checkable
            }
        }
    }

    /**
     * Multi-venue only. The venue title is VISIBLE for HOME_MENU_ITEM_ID and GONE otherwise, and
     * the toolbar logo is INVISIBLE for MAP_MENU_ITEM_ID, keeping its space, and VISIBLE
     * otherwise. INFO_MENU_ITEM_ID therefore hides the title and shows the logo.
     */
    protected fun setupVenueTitle(menuId: Int) {
        if (BaseApplication.instance.isMultiVenue) {
            runOnUiThread {
                venueTitleText?.apply {
                    visibility = if (menuId == HOME_MENU_ITEM_ID) View.VISIBLE else View.GONE
                }
                toolbarLogo?.apply {
                    visibility = if (menuId == MAP_MENU_ITEM_ID) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Registers this activity for tab selection and turns off shift mode; the bar must already be
     * bound, or the !! throws.
     */
    private fun setupBottomBarUi() {
        val bottomNavigationView = this.bottomNavigationView!!
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView)
    }

    /**
     * Builds the analytics listener list and registers this activity with the messages, info and
     * maps modules, whose page events come back through the listener methods below.
     */
    private fun setupAnalytics() {
        val googleAnalytics = BaseApplication.instance.googleAnalytics
        analyticsListeners = arrayListOf<AnalyticsListener>().apply {
            add(googleAnalytics)
        }
        BaseApplication.instance.messagesModule?.setMessagesModuleAnalytics(this)
        InfoModule.getInstance(application).setModuleListener(this)
        MapsModule.registerModuleListener(this)
    }

    /**
     * ==============================
     * Activity lifecycle
     * ==============================
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters below. The venue id comes first. The view models must exist before
        // setTakeOverTheme, and the theme colors are read only after it and before setContentView.
        // The bottom bar is bound before setupBottomBarUi.
        super.onCreate(savedInstanceState)

        /* First, populate the venue Id since it is needed for later */
        selectedVenueId = intent.getStringExtra(KEY_VENUE_ID)  ?: run {
            // Without a venue extra the id comes from the data URI. The checks run in order:
            // payment scheme, then live-tracking scheme, then an error for multi-venue apps, then
            // the single-venue resolver.
            val appUri = intent?.data
            Log.d("base nav ac:", "${appUri?.pathSegments}")

            // A URI starting with the subclass's payment scheme is passed to handleUri once the
            // activity is resumed, and its last path segment becomes the venue id; a URI ending in
            // /v42 yields v42. The !! throws when the URI has no path segments.
            if (appUri != null && appUri.toString().startsWith(getAccessoPaymentScheme(this))) {
                lifecycleScope.launchWhenResumed {
                    handleUri(appUri, intent.extras)
                }
                appUri.lastPathSegment!!
            } else if (appUri != null && appUri.toString().contains(getWlLiveTrackingScheme(this))) {
                lifecycleScope.launchWhenResumed {
                    handleUri(appUri, intent.extras)
                }
                // For a live-tracking URI the second-to-last segment is the resort guid. Segments
                // [track, g1, status] give g1, which the subclass maps to a venue id. A null
                // mapping throws, and so does a URI with fewer than two segments.
                getSelectedVenueIdFromDeepLinkResortGuid(appUri.pathSegments[appUri.pathSegments.size -2].toString())
                    ?: throw IllegalStateException("WearLynx deep link Intent must have a resortGuid that corresponds to a venueId")
            }
            else if ((application as BaseApplication).isMultiVenue)
                // A multi-venue app has no venue to fall back on, so any other URI, or none at
                // all, aborts creation.
                throw IllegalStateException("intent must pass a venue ID in with the intent or uri in the data")
            else {
                // The single-venue resolver's result becomes selectedVenueId.
                resolveVenueIdForSingleVenue()
            }
        }

        paymentCompleteToken = intent.getStringExtra(KEY_PAYMENT_COMPLETE_TOKEN)

        if (this::selectedVenueId.isInitialized) {
            // Publishes the resolved venue to BaseApplication so the modules read the same id.
            BaseApplication.instance.setSelectedVenueId(selectedVenueId)
        }

        takeoverThemeURL = BaseApplication.instance.defaultsModuleConfig.takeOverUrl

        /* Next, setup all the view models. Make sure to do this before anything related to Takeover stuff is inisialized */
        baseNavigationActivityViewModel = provider.get(BaseNavigationActivityViewModel::class.java).apply {
            // Categories are requested as soon as the view model exists, before any view is bound.
            fetchCategories()
        }

        if(BaseApplication.instance.isTicketModuleEnabled)  ticketsViewModel = provider.get(TicketsViewModel::class.java)

        initializeFastTrackPluginViewModel()

        storeViewModel = provider.get(StoreViewModel::class.java)

        mInfoModuleViewModel =
                provider.get(InfoModuleViewModel::class.java).apply {
                    // Observes for this activity's lifecycle; only true reports the page view,
                    // while null and false are ignored.
                    infoListPageViewedLiveData?.observe(this@BaseNavigationActivity, androidx.lifecycle.Observer { pageViewed -> if (pageViewed == true) this@BaseNavigationActivity.infoListPageViewed() })
                }

        hoursViewModel = provider.get(HoursViewModel::class.java)

        events2ViewModel = provider.get(Events2ViewModel::class.java)

        diningFragmentViewModel = provider.get(DiningFragmentViewModel::class.java)

        // Must exist before setTakeOverTheme runs below.
        takeoverViewModel = provider.get(TakeoverViewModel::class.java)

        foodAndBeverageViewModel = provider.get(FoodAndBeverageViewModel::class.java)


        /* Set up takeover stuff now that we have the viewmodel, and a venue id, and a taeover url */
        setTakeOverTheme()

        /* Make sure to read the color primary and accent after setting the theme above */
        val value = TypedValue()
        // resolveAttribute with resolveRefs true follows theme references down to the final color
        // in value.data. The same TypedValue is reused for both reads.
        val theme = theme
        theme.resolveAttribute(R.attr.colorPrimary, value, true)
        colorPrimary = value.data
        theme.resolveAttribute(R.attr.colorAccent, value, true)
        colorAccent = value.data

        // A missing extra means wait times are shown.
        showWaitTimes = intent.getBooleanExtra(KEY_WAIT_TIMES_ENABLED_IN_VENUE, true)

        setContentView(R.layout.activity_navigation)

        /**
         * ..::: Views :::..
         */
        toolbarLogo = findViewById(R.id.toolbar_logo)

        // venueTitleLayout and toolbarInfoLayout point at the same view, so hiding either one
        // hides both.
        venueTitleLayout = findViewById(R.id.toolbar_info_layout)
        toolbarInfoLayout = findViewById(R.id.toolbar_info_layout)
        venueTitleText = findViewById<View>(R.id.venue_title_text) as TextView

        appBarLayout = findViewById(R.id.appBarLayout)

        bottomNavigationView = findViewById(R.id.bottom_navigation)

        /**
         * Create the object that manages the updating of the badge on the Messages menu item
         */
        mMessagesBadgeUpdater = MessagesBadgeUpdater(this, messagesDataProvider, R.drawable.ic_notification_24)
        messagesDataProvider = BaseApplication.instance.messagesDataProvider
        toolbar = findViewById(R.id.toolbar)

        setupAnalytics()

        setupBottomBarUi()

        mapsModuleViewModel = provider.get(MapsModuleViewModel::class.java)

        /* Set up the model for the POI module */
        poiModuleViewModel = provider.get(PoiModuleViewModel::class.java)

        // The menu is cleared and re-inflated so it holds only the navigation_bottom_bar items,
        // then the listener is registered again.
        bottomNavigationView?.menu?.clear()
        bottomNavigationView?.inflateMenu(R.menu.navigation_bottom_bar)
        bottomNavigationView?.setOnNavigationItemSelectedListener(this)

        /**
         * Takeover wizard stuff
         */
        takeoverViewModel?.apply {
            // Bound to this activity's lifecycle, so updates arrive only while it is started and
            // stop on destroy. A null live data means nothing is observed.
            takeOverThemeNavigationIconLiveData?.observe(this@BaseNavigationActivity, takeOverNavigationIconsObserver)
            takeOverThemeDefinitionLiveData?.observe(this@BaseNavigationActivity, takeoverThemeDefinitionObserver)
        }

        // Shift mode is turned off again for the re-inflated menu, and the application keeps this
        // activity as its navigation listener.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView)
        (application as BaseApplication).navigationListener = this
    }

    /**
     * Called by the onCreate observer when the info list page is flagged as viewed.
     */
    private fun infoListPageViewed() {
        BaseApplication.instance.googleAnalytics.infoListPageViewed()
    }

    override fun onResume() {
        // Each resume checks sign-in asynchronously and dismisses the prompt if the user is signed
        // in. It also refreshes takeover data and runs any action queued by showMessagesOnResume.
        super.onResume()

        lifecycleScope.launch {
            if(BaseApplication.instance.authManager.isUserSignedInAsync()) {
                signInPromptDelegate.dismissSignInPrompt(this@BaseNavigationActivity)
            }
        }

        // refresh takeover data on resume
        takeoverViewModel?.updateTakeOverData()
        executePendingAction()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marks the state as saved so clearFragmentBackStack stops popping, and stores the current
        // tab id.
        mIsSavedInstanceState = true
        outState.putInt(BUNDLE_SELECTED_MENU_ITEM_ID, selectedMenuItemId)
    }

    override fun onRestart() {
        super.onRestart()
        // Back from stopped, so back-stack changes are allowed again.
        mIsSavedInstanceState = false
    }

    override fun onPostResume() {
        // Restores the title saved in onPause when the info screen is on top. It hides the app
        // toolbar again when the events screen is showing its details or search page.
        val fragmentById = supportFragmentManager.findFragmentById(R.id.container)
        if (fragmentById is InfoModuleFragment) {
            if (lastTitle != null) {
                toolbarDelegate?.showTitle(lastTitle!!, true)
            }
        }
        if (fragmentById is EventsModuleFragment) {
            if (fragmentById.isEventDetailsFragmentShown || fragmentById.isEventsSearchFragmentShown) {
                hideAppToolbarInActivity()
            }
        }
        super.onPostResume()
    }

    override fun onPause() {
        // Keeps the action-bar title for onPostResume; a null title keeps the earlier value.
        val supportActionbar = supportActionBar
        if (supportActionbar != null) {
            val title = supportActionbar.title
            if (title != null) {
                lastTitle = title.toString()
            }
        }
        super.onPause()
    }

    /**
     * Clears fragment back stack
     *
     * @return `true` if fragment back stack was cleared, otherwise `false`
     */
    private fun clearFragmentBackStack(): Boolean {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once. Returns false when
        // the stack is empty, when state has been saved, or when the pop throws, which is logged
        // instead of crashing.
        var isCleared = false
        if (supportFragmentManager.backStackEntryCount > 0) {
            if (!mIsSavedInstanceState) {
                try {
                    supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    isCleared = true
                } catch (e: IllegalStateException) {
                    Log.w(TAG, "clearFragmentBackStack error", e)
                }
            }
        }
        return isCleared
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Hides the soft keyboard so it does not stay over the new screen.
        KeyboardUtils.hideSoftKeyboard(this, window.decorView)
        return handleMenuItemClick(item)
    }

    /**
     * ==============================
     * Navigation handling
     * ==============================
     */

    protected fun handleMenuItemClick(menuItem: MenuItem): Boolean {
        // handle item click
        val f = supportFragmentManager.findFragmentById(R.id.container)
        // reselecting home while an add ticket screen is shown still navigates
        if (selectedMenuItemId == menuItem.itemId && !(selectedMenuItemId == R.id.action_nav_home &&
                        (f is AddManualTicketFragment || f is AddManualTicketFragmentLegacy))) {
            // keep the map bottom sheet half expanded when the map tab is tapped again
            if (menuItem.itemId == R.id.action_nav_map) {
                halfExpandBottomSheetMap()
            }

            // Reselecting the current tab is consumed without navigating. The exception is home
            // while a manual-ticket fragment is shown. Tapping home then clears the back stack,
            // which removes that screen, and restores the action bar. showHome is skipped because
            // home is still the selected tab.
            return true
        }

        Log.d(TAG, "handleMenuItemClick(): $menuItem")

        val menuItemId = menuItem.itemId

        var consumed = false

        // The Up arrow and the Messages action reach here from onOptionsItemSelected and are
        // handled before any back-stack clearing.
        if (menuItemId == android.R.id.home) {
            onBackPressed()
            consumed = true
        } else if (menuItemId == R.id.action_messages) {
            showMessages()
            consumed = true
        }
        if (consumed) {
            return true
        }

        // Search, list-view and maps actions keep the back stack; every other item clears it
        // first.
        if (menuItem?.itemId != R.id.action_search
                && menuItem?.itemId != R.id.action_list_view
                && menuItem?.itemId != R.id.action_maps) {
            clearFragmentBackStack()
        }
        // A tab's screen is shown only when that tab was not already selected; isNotSelectedItem
        // also records the new tab. Unknown ids return false so onOptionsItemSelected can pass
        // them to the superclass.
        if (menuItemId == R.id.action_nav_home) {
            // check if home was already selected
            if (isNotSelectedItem(R.id.action_nav_home)) {
                showMessagesAction = true
                showHome(true)
            }
            restoreActionBar()
            showVenueSwitcher()
        } else if (menuItemId == R.id.action_nav_map) {
            if (isNotSelectedItem(R.id.action_nav_map)) {
                showMaps()
            }
        } else if (menuItemId == R.id.action_nav_info) {
            if (isNotSelectedItem(R.id.action_nav_info)) {
                showInfo()
            }
            restoreActionBar()
        } else if (menuItemId == R.id.action_nav_commerce) {
            if (isNotSelectedItem(R.id.action_nav_commerce)) {
                showCommerce(false)
            }
            restoreActionBar()
        } else if (menuItemId == R.id.action_nav_dining) {
            if (isNotSelectedItem(R.id.action_nav_dining)) {
                showDining()
            }
            restoreActionBar()
        } else if (menuItemId == R.id.action_nav_user) {
            if (isNotSelectedItem(R.id.action_nav_user)) {
                showUser()
            }
            restoreActionBar()
        } else {
            return false
        }
        // Makes tabs checkable again, undoing setBottomNavCheckable(false) from the messages
        // screen.
        setBottomNavCheckable(true)
        return true
    }

    private fun isNotSelectedItem(menuItemId: Int): Boolean {
        // For a different tab it clears the back stack, records the tab and returns true; for the
        // current tab it changes nothing and returns false.
        val isMenuItemSelected = selectedMenuItemId == menuItemId
        if (!isMenuItemSelected) {
            clearFragmentBackStack()
            selectedMenuItemId = menuItemId
        }
        return !isMenuItemSelected
    }

    private fun executePendingAction() {
        // Runs the queued action at most once and then drops it, so later resumes do not replay
        // it.
        if (pendingAction != null) {
            pendingAction!!.run()
            pendingAction = null
        }
    }

    /**
     * ==============================
     * Deeplinking
     * ==============================
     */

    override fun onNewIntent(intent: Intent) {
        // With SINGLE_TOP a running instance receives new deep links here instead of in onCreate.
        // The URI goes to handleUri, and the data providers are re-read from BaseApplication.
        // setIntent is not called, so getIntent still returns the launch intent.
        super.onNewIntent(intent)
        Log.v(TAG, "onNewIntent called")

        if(this.intent != null)
            handleIntent(intent)
        mapsDataProvider = BaseApplication.instance.mapsDataProvider
        infoDataProvider = BaseApplication.instance.mInfoDataProvider
        messagesDataProvider = BaseApplication.instance.messagesDataProvider
    }

    /**
     * Passes the intent's data URI and extras, either of which may be null.
     */
    private fun handleIntent(intent: Intent) = handleUri(intent.data, intent.extras)

    /**
     * Subclass entry point for deep links. onNewIntent calls it, and onCreate calls it once
     * resumed for payment and live-tracking URIs.
     */
    protected abstract fun handleUri(appUri: Uri?, extras: Bundle?)

    /**
     * Hides the app bar but keeps the bottom bar, and drops the messages action from the rebuilt
     * menu; used while event details or search draw their own header.
     */
    fun hideAppToolbarInActivity() {
        appBarLayout?.apply { visibility = View.GONE }
        bottomNavigationView?.apply { visibility = View.VISIBLE }
        showMessagesAction = false
        invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Shows the bottom bar again once the hardware keyboard is hidden.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            bottomNavigationView?.apply { visibility = View.VISIBLE }
        }
    }

    protected fun addScanTicketFragment() {
        // scan the ticket when scanning is enabled, otherwise enter it manually
        if (resources.getBoolean(R.bool.isScanningTicketEnabled)) {
            // The scanning switch is a boolean resource, so it can differ per build or
            // configuration.
            scanTicket()
        } else {
            goToAddTicketManual("")
        }
    }

    private fun scanTicket() {
        // Replaces the container with the scanner, sliding up on enter and pop, and keeps the
        // instance for the camera permission result. The ON_START observer then runs on every
        // start, including a return to the scanner. It sets the scan title, drops the messages
        // action and hides the bottom bar.
        scanTicketFragment = ScanTicketsFragment.newInstance()
        if (scanTicketFragment == null) {
            return
        }
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(io.te2.tickets.R.anim.slide_in_up, io.te2.tickets.R.anim.slide_in_down,
                        io.te2.tickets.R.anim.slide_in_up, io.te2.tickets.R.anim.slide_in_down)
                .addToBackStack(FRAGMENT_SCAN_TICKET)
                .replace(R.id.container, scanTicketFragment!!, FRAGMENT_SCAN_TICKET)
                .commit()
        scanTicketFragment!!.lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_START) {
                showMessagesAction = false
                invalidateOptionsMenu()
                showTitleWithColor(getString(R.string.scan_order_title), true, colorPrimary)
                bottomNavigationView?.apply { visibility = View.GONE }
            }
        })
    }

    protected fun goToAddTicketManual(barCodeValue: String? = null) {

        // The defaults config picks the legacy or current manual-entry fragment; both receive the
        // barcode, which is null or empty for typed entry.
        val addTicketManualFragment = if (BaseApplication.instance.defaultsModuleConfig.useLegacyAddTicket) {
            AddManualTicketFragmentLegacy.newInstance(barCodeValue)
        } else {
            AddManualTicketFragment.newInstance(barCodeValue)
        }

        supportFragmentManager.beginTransaction().apply {
            // A non-empty barcode came from a scan and is reported to analytics before the commit.
            val emptyScan = barCodeValue.isNullOrEmpty()
            setCustomAnimations(io.te2.tickets.R.anim.slide_in_up, io.te2.tickets.R.anim.slide_in_down,
                    io.te2.tickets.R.anim.slide_in_up, io.te2.tickets.R.anim.slide_in_down)

            if (!emptyScan) sendGAEvent("Me - Add Ticket", "Scan Ticket Code", null)

            addToBackStack(FRAGMENT_SCAN_TICKET)
            replace(R.id.container, addTicketManualFragment, FRAGMENT_SCAN_TICKET)
        }.commit()

        // On each start the logo is hidden, and the title shows the source: a null or empty
        // barcode gets the manual title, anything else the scan title.
        addTicketManualFragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                showMessagesAction = false
                invalidateOptionsMenu()
                // hide logo
                toolbarLogo?.visibility = View.GONE
                if (barCodeValue.isNullOrEmpty()) {
                    // show title from manual entry
                    showTitleWithColor(getString(R.string.add_tickets_manual_title), true, colorPrimary)
                } else {
                    // show title from scan tickets
                    showTitleWithColor(getString(R.string.scan_order_title), true, colorPrimary)
                }
            }
        })
    }

    protected fun sendGAEvent(category: String, action: String, label: String?) {
        // Forwards straight to the app-wide Google Analytics instance.
        BaseApplication.instance.googleAnalytics.sendGAEvent(category, action, label)
    }

    private fun restoreActionBar() {
        // Returns the toolbar to logo mode with no navigation icon and rebuilds the options menu.
        showLogo(false)
        invalidateOptionsMenu()
    }

    fun showTitleWithColor(title: String?, showBack: Boolean, @ColorInt colorRes: Int) {
        // setSupportActionBar runs on each call so the action bar follows this toolbar, and a
        // color of 0 uses colorPrimary. The icon set here is then replaced: a close icon over the
        // messages list and photo screens, a back arrow elsewhere, or none when showBack is false.
        setNavigationIconAsBackArrow()

        toolbar?.let {
            it.setBackgroundColor(if (colorRes == 0) colorPrimary else colorRes)
            setSupportActionBar(it)
            if(toolbarLogo != null)
                it.visibility = View.VISIBLE
        }
        // When the venue name lives in the toolbar, it gives way to the title.
        if (BaseApplication.instance.defaultsModuleConfig.showVenueNameInToolbar) {
            venueTitleText?.visibility = View.GONE
        }

        appBarLayout?.apply { visibility = View.VISIBLE }

        bottomNavigationView?.apply { visibility = View.VISIBLE }

        // set the icon to close for messages list and take photo
        // otherwise set it as back
        val current: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
        if (current !is MessagesListFragment && current !is TakePhotoFragment) {
            showBackButton(showBack)
        } else {
            showCloseButton(showBack)
        }

        supportActionBar?.let {
            it.show()
            it.setDisplayShowTitleEnabled(true)
            it.title = title
        }

        // hide logo
        toolbarLogo?.apply {
            visibility = View.GONE
        }
    }

    override fun showTitle(title: String?, showBack: Boolean) {
        // Goes through the subclass's delegate in colorPrimary; does nothing while the delegate is
        // null.
        toolbarDelegate?.showTitleWithColor(title, showBack, colorPrimary)
    }

    fun showLogo(showBack: Boolean) {
        // Logo mode turns off the title text and shows the logo and the info layout. The venue
        // layout and name appear only if the config asks for them. showBack false removes the
        // arrow that setNavigationIconAsBackArrow set just before.
        setNavigationIconAsBackArrow()

        toolbar?.apply {
            setBackgroundColor(colorPrimary)
        }
        setSupportActionBar(toolbar)
        appBarLayout?.apply { visibility = View.VISIBLE }

        bottomNavigationView?.apply { visibility = View.VISIBLE }

        toolbar?.apply { visibility = View.VISIBLE }

        showBackButton(showBack)

        supportActionBar?.let {
            it.show()
            it.setDisplayShowTitleEnabled(false)
        }

        toolbarLogo?.apply { visibility = View.VISIBLE }

        val config = BaseApplication.instance.defaultsModuleConfig

        if (config.isMultiVenue) {
            venueTitleLayout?.visibility = View.VISIBLE
        }

        if (config.showVenueNameInToolbar) {
            venueTitleText?.visibility = View.VISIBLE
        }

        toolbarInfoLayout?.apply { visibility = View.VISIBLE }

    }

    /**
     * Shows or hides the back arrow as the toolbar navigation icon.
     */
    private fun showBackButton(showBack: Boolean) {
        if (showBack) {
            val backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24)
            if (backArrow != null) {
                DrawableCompat.setTint(backArrow,
                        ContextCompat.getColor(this, R.color.colorWhite))
                toolbar?.navigationIcon = backArrow
            }
        } else {
            toolbar?.navigationIcon = null
        }
    }


    /**
     * Use this when the fragment to display includes a close button instead of the default back button.
     */
    fun showCloseButton(showClose: Boolean) {
        if (showClose) {
            val closeButton = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
            if (closeButton != null) {
                DrawableCompat.setTint(closeButton,
                        ContextCompat.getColor(this, R.color.colorWhite))

                toolbar?.navigationIcon = closeButton
            }
        } else {
            toolbar?.navigationIcon = null
        }
    }

    /**
     * Single-venue apps hide the venue layout whenever the arrow is set, and the icon changes only
     * when the drawable resolves.
     */
    private fun setNavigationIconAsBackArrow() {
        if ((!BaseApplication.instance.defaultsModuleConfig.isMultiVenue)) {
            venueTitleLayout?.visibility = View.GONE
        }
        val backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24)

        if (backArrow != null) {
            DrawableCompat.setTint(backArrow,
                    ContextCompat.getColor(this, R.color.colorWhite))
            toolbar?.navigationIcon = backArrow
        }
    }

    /**
     * on click action for back button on toolbars.
     */
    override fun onSupportNavigateUp(): Boolean {
        // On the events screen, Up hides the keyboard, reselects the home tab through
        // onNavigationItemSelected and then calls showHome. On the info screen it defers to
        // infoUpClickListener when one is set. Anything else goes to the default handling.
        if (supportFragmentManager.findFragmentById(R.id.container) is EventsModuleFragment
                && supportFragmentManager.findFragmentById(R.id.container)!!.isAdded) {
            KeyboardUtils.hideSoftKeyboard(this, window.decorView)
            val item = bottomNavigationView?.menu?.findItem(R.id.action_nav_home)
            if (item != null) {
                onNavigationItemSelected(item)
            }
            showHome(true)
            return true
        } else if (supportFragmentManager.findFragmentById(R.id.container) is InfoModuleFragment && supportFragmentManager.findFragmentById(R.id.container)!!.isAdded) {
            if (infoUpClickListener != null) {
                infoUpClickListener?.onClick(null)
                return true
            }
        }
        return super.onSupportNavigateUp()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val f = supportFragmentManager.findFragmentById(R.id.container)
        // tint the menu items icons
        val size = menu.size()
        if (size > 0) {
            for (i in 0 until size) {
                val drawable = menu.getItem(i).icon
                // menu tint to white color
                drawable.setTint(Color.WHITE)
            }
            val item = menu.findItem(R.id.action_messages)
            if (item != null) {
                //remove notification if in map view
                if (isMapSearchVisible) {
                    item.isVisible = false
                    isMapSearchVisible = false
                } else {
                    item.isVisible = showMessagesAction
                    if (showMessagesAction) {
                        if (f !is MessagesListFragment) {
                            updateBadgeCounter(item)
                        } else {
                            item.icon.alpha = 255
                        }
                    } else {
                        item.icon.alpha = 0
                    }
                }
            }
        }
        // Kept so updateBadgeCounter() can find the messages item later.
        mMenu = menu
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Picks the menu from the fragment in the container. A POI detail gets none, the logger
        // gets the logger menu, and others get the messages or empty bar by showMessagesAction.
        // invalidateOptionsMenu leads back here, which is why screens change that flag first.
        val f = supportFragmentManager.findFragmentById(R.id.container)

        // Inflate the menu; this adds items to the action bar if it is present.
        if (f !is PoiDetailFragment) {
            if (f is LoggerFragment) {
                menuInflater.inflate(R.menu.action_menu, menu)
            } else {
                if (showMessagesAction) {
                    menuInflater.inflate(R.menu.navigation_action_bar, menu)
                } else {
                    menuInflater.inflate(R.menu.navigation_empty_bar, menu)
                }

            }
        }
        // findItem returns null when the inflated menu has no messages item.
        val item = menu.findItem(R.id.action_messages)
        item?.isVisible = showMessagesAction
        mMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Action-bar items share handleMenuItemClick with the bottom bar; ids it does not handle
        // go to the superclass.
        if (handleMenuItemClick(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Updates the count indicator for unread messages.
     */
    private fun updateBadgeCounter(item: MenuItem) {
        mMessagesBadgeUpdater.updateMenuItemBadge(item)
    }

    /**
     * Forces an update for the count indicator on the Messages button.
     */
    fun updateBadgeCounter() {
        // Does nothing until a menu has been created, or when that menu has no messages item.
        val item = mMenu?.findItem(R.id.action_messages)
        if (item != null) {
            mMessagesBadgeUpdater.updateMenuItemBadge(item)
        }
    }

    /**
     * ==============================
     * InfoModuleListener
     * ==============================
     */

    override fun infoDetailsPageViewed(infoLink: Link) {
        // Only links with an id set the toolbar to the link name and hide the messages action;
        // every link is reported to analytics.
        if (infoLink.id != null) {
            toolbarDelegate?.showTitle(infoLink.name, true)
            showMessagesAction = false
            invalidateOptionsMenu()
        }
        BaseApplication.instance.googleAnalytics.infoDetailsPageViewed(infoLink)
    }

    override fun hiddenSettingsPageViewed() {
        // Titles the hidden settings screen with a back arrow.
        toolbarDelegate?.showTitle(getString(R.string.hidden_settings), true)
    }

    /**
     * ==============================
     * Permissions
     * ==============================
     */

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Routes results by request code. Camera goes to the kept scanner. Fine location starts
        // the tracker when granted, or stores when it was refused. Background location starts the
        // tracker when granted. getOrNull(0) treats an empty array, as from a cancelled request,
        // as not granted.
        when (requestCode) {
            // ticket scanner permission result
            ScanTicketsFragment.REQUEST_CAMERA_PERMISSION -> scanTicketFragment?.startScanner(grantResults)
            PERMISSIONS_REQUEST_FINE_LOCATION -> {
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                    trackerModule?.start()
                    // Permission data is logged only after the tracker reports it started.
                    if (trackerModule?.isStarted == true) {
                        trackerModule?.logRequestPermissionsData()
                    }
                } else {
                    // last time permission requested
                    application?.let {
                        // Stores the refusal time in milliseconds since the epoch under a fixed
                        // preferences key.
                        SharedPrefsHelperFactory.getSharedPrefsHelper(it).saveLong("lastTimeLocationPermissionsRequested", Date().time)
                    }
                }
            }
            PERMISSIONS_REQUEST_BACKGROUND_LOCATION -> {
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                    trackerModule?.start()
                    trackerModule?.logRequestPermissionsData()
                }
            }
        }
    }

    protected fun showPermission() {
        // Asks for fine location when it is not yet granted; with the permission already held the
        // tracker starts right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        } else {
            trackerModule?.start()
        }
    }

    private fun requestLocationPermission() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't click the 'Don't ask again' checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSIONS_REQUEST_FINE_LOCATION)
        } else {
            // Request permission. No additional rationale was provided.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSIONS_REQUEST_FINE_LOCATION)
        }
    }

    /**
     * Only the GPS provider is checked; when it is off the user is offered the location settings.
     */
    private fun checkLocationTurnedOn(activity: Activity) {
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (!gpsEnabled) {
                showEnableLocationServicesDialog(activity)
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Deny cancels the dialog; Allow opens the system location source settings and dismisses it.
     */
    private fun showEnableLocationServicesDialog(activity: Activity) {
        // If here, turn location on
        val builder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.gps_settings_request)
                // Deny turning on location...
                .setNegativeButton(R.string.deny) { dialog, _ ->
                    dialog.cancel()
                }
                // Accept turning on location services...
                .setPositiveButton(R.string.allow) { dialog, _ ->
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                    dialog.dismiss()
                }
        val alert = builder.create()
        // Show dialog
        alert.show()
    }

    /**
     * ==============================
     * MapsModuleListener
     * ==============================
     */

    override fun onMapsSearchOpen() {
        // Hides both bars for full-screen map search and tells onPrepareOptionsMenu to hide the
        // messages item.
        isMapSearchVisible = true
        appBarLayout?.apply { visibility = View.GONE }
        bottomNavigationView?.apply { visibility = View.GONE }
    }

    override fun onCategoryUnselected() {
        // Without a category the toolbar goes back to the logo and the label is dropped.
        showLogo(false)
        categoryLabel = null
    }

    override fun poiListPageViewed() {
        BaseApplication.instance.googleAnalytics.poiListPageViewed()
    }

    override fun poiDetailsPageViewed(poi: Poi) {
        // The app bar is hidden for POI details while the bottom bar stays.
        appBarLayout?.apply { visibility = View.GONE }
        bottomNavigationView?.apply { visibility = View.VISIBLE }

        BaseApplication.instance.googleAnalytics.poiDetailsPageViewed(poi)

    }

    override fun onCategorySelected(category: Category) {
        // Reports the category, sets its label as a title without back arrow unless map search is
        // open, hides the logo and stores the label.
        BaseApplication.instance.googleAnalytics.onCategorySelected(category)
        if (!isMapSearchVisible)
            toolbarDelegate?.showTitle(category.label, false)
        toolbarLogo?.visibility = View.GONE
        categoryLabel = category.label
    }

    override fun onSubfilterSelected(category: Category) {
        BaseApplication.instance.googleAnalytics.onSubfilterSelected(category)
    }

    override fun onPoiPeekViewed(poi: Poi) {
        BaseApplication.instance.googleAnalytics.onPoiPeekViewed(poi)
    }

    override fun onPoiSearchTermEntered(s: String) {
        BaseApplication.instance.googleAnalytics.onPoiSearchTermEntered(s)
    }

    override fun locationCheck(activity: Activity, labelAnalytics: String) {
        // Gates ride wait times by location. Without permission it asks for it, or starts tracking
        // if already granted. With location services off it reports the tap and offers the
        // settings dialog. An anonymous-gated user inside the venue gets the sign-in prompt
        // restarted. Any other case does nothing.
        if (!mapsModuleViewModel.isLocationPermissionEnabled()) {
            // If we have permissions, then this will start the service.
            showPermission()
        } else {
            // If location services is OFF, prompt for enabling Location Services.
            if (!WaitTimeUtils.isLocationServicesOn(application)) {
                sendGAEvent("Feature Gating", "RWT Location Services Disabled Prompt Tapped", labelAnalytics)
                checkLocationTurnedOn(activity)
            }
            // If RWT is gated for anonymous users, then prompt user to sign in
            else if (mapsModuleViewModel.isAnonymousRWTGated() && mapsModuleViewModel.isInVenue()) {
                sendGAEvent("Feature Gating", "RWT Anonymous User Prompt Tapped", labelAnalytics)
                // Marks on the application that the sign-in prompt is wanted before it restarts.
                BaseApplication.instance.isShowSignInPrompt = true
                lifecycleScope.launch {
                    signInPromptDelegate.restart()
                }
            }
        }
    }

    suspend fun startSignInPrompt() {
        // Suspends, so callers need a coroutine scope such as lifecycleScope.
        signInPromptDelegate.start()
    }

    protected open fun showMessages() {
        // The ON_START observer unchecks the tabs and titles the toolbar in colorAccent;
        // showTitleWithColor gives the messages list a close icon. It also hides the venue layout
        // and drops the messages action.
        val fragment = MessagesListFragment()
        if (!fragment.isAdded) {
            fragment.lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
                if (event == Lifecycle.Event.ON_START) {
                    // uncheck the bottom nav items
                    setBottomNavCheckable(false)
                    supportActionBar?.setDisplayShowTitleEnabled(true)
                    showTitleWithColor(getString(R.string.messages_and_offers), true, colorAccent)
                    showMessagesAction = false
                    venueTitleLayout?.apply {
                        visibility = View.GONE
                    }
                    invalidateOptionsMenu()
                }
            })
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            // The back-stack name and fragment tag are the fragment's class name.
            transaction.addToBackStack(fragment.javaClass.name)
            transaction.replace(R.id.container, fragment, fragment.javaClass.name)
            transaction.commit()
        }
    }

    private fun setupMapsModule() {
        // Writes the wait-times, shuttle, anonymous-gating and fast-track flags into the
        // MapsModule singleton as they are at call time.
        MapsModule.getInstance().apply {
            waitTimesEnabled = showWaitTimes
            shuttleEnabled = BaseApplication.instance.defaultsModuleConfig.isShuttleEnabled
            anonymousRWTGated = BaseApplication.instance.defaultsModuleConfig.isAnonymousRWTGated
            fastTrackEnabled = remoteIsFastTrackEnabled
        }

        // An existing provider, such as one set by onNewIntent, is kept.
        if (mapsDataProvider == null) {
            mapsDataProvider = BaseApplication.instance.mapsDataProvider
        }

        Log.d(TAG, "setupMapsModule: ")
    }

    /**
     * ==============================
     * POI Presentation
     * ==============================
     */

    /**
     * the default showMaps, no args, just show the map
     */
    fun showMaps() = showMaps(null, false, null)

    private fun setupInfoModule(): InfoModuleFragment {
        // On start the messages action is shown when a first child exists and is not a web view.
        // On resume the logo toolbar returns unless a web view is the first child; an empty child
        // list counts as no web view.
        val infoModuleFragment = InfoModuleFragment.newInstance()
        infoModuleFragment.lifecycle.addObserver(LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_START) {
                // show the messages action unless a web view is on top
                val fragments = (source as InfoModuleFragment).childFragmentManager.fragments
                if (fragments.isNotEmpty() && fragments[0] !is InfoWebViewFragment) {
                    showMessagesAction = true
                    invalidateOptionsMenu()
                }
            }
            if (event == Lifecycle.Event.ON_RESUME) {
                val childFragments = (source as InfoModuleFragment).childFragmentManager.fragments
                if (childFragments.isEmpty() || childFragments[0] !is InfoWebViewFragment) {
                    showLogo(false)
                }
            }
        })
        return infoModuleFragment
    }

    protected open fun showInfo() {
        // Clears the stack, shows the venue switcher and the info title layout, then replaces the
        // container. commitAllowingStateLoss lets this run even after state was saved.
        clearFragmentBackStack()
        showVenueSwitcher()
        showMessagesAction = true
        setupVenueTitle(INFO_MENU_ITEM_ID)
        val infoModuleFragment = setupInfoModule()
        infoModuleFragment.setFragmentListener(this)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transaction.addToBackStack("InfoModuleFragment")
        transaction.replace(R.id.container, infoModuleFragment)
        transaction.commitAllowingStateLoss()
        invalidateOptionsMenu()
    }


    private fun showMessagesFromMenu() {
        // Queued by showMessagesOnResume; it acts only when the messages list is already on
        // screen, pushing a fresh instance over it.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currentFragment is MessagesListFragment) {
            setBottomNavCheckable(false)
            showMessages()
        }
    }

    private fun setupEventsModule(): EventsModuleFragment {
        // On each start the title comes from the selected filters, or is the default events title
        // when there are none; the messages action is then removed.
        val eventsModuleFragment = EventsModuleFragment.newInstance()
        eventsModuleFragment.lifecycle.addObserver(LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_START) {
                if(source is EventsModuleFragment){
                    var title = ""
                    val selectedCategories = source.selectedFilters
                    if (selectedCategories != null && selectedCategories.isNotEmpty()) {
                        for (category in selectedCategories) {
                            // The loop keeps overwriting title, so with filters [A, B] the title
                            // is B's filterDescription.
                            title = category.filterDescription
                        }
                        toolbarDelegate?.showTitle(title, true)
                    } else {
                        toolbarDelegate?.showTitle(eventsModuleFragment.getString(R.string.events_and_activities), true)
                    }
                }else{
                    toolbarDelegate?.showTitle(eventsModuleFragment.getString(R.string.events_and_activities), true)
                }
                showMessagesAction = false
                invalidateOptionsMenu()
            }
        })

        return eventsModuleFragment
    }

    /**
     * Replace home fragment on the same activity
     */
    fun showEvents(eventId: String? = null) {

        // With an event id, the details screen for that id opens, dated now; without one, the
        // events list opens. Either way the messages action is dropped.
        if (eventId != null) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.no_op_animation, R.anim.slide_out_right
            )
            beginTransaction.addToBackStack(EventsDetailsFragment::class.java.name)
            beginTransaction.replace(R.id.container, EventsDetailsFragment.newInstance(eventId, Date()))

            beginTransaction.commit()

        } else {
            val eventsModuleFragment = setupEventsModule()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            transaction.addToBackStack(EventsModuleFragment::class.java.name)
            transaction.replace(R.id.container, eventsModuleFragment)
            transaction.commit()
        }

        showMessagesAction = false
        invalidateOptionsMenu()

    }

    private fun setupRideWaitTimes(): SingleCategoryFragment {

        // A single-category list for RIDES_CATEGORY with this activity as maps listener, titled
        // Rides each time it starts.
        val singleCategoryFragment = SingleCategoryFragment.newInstance(RIDES_CATEGORY)
        singleCategoryFragment.setMapsModuleFragmentListener(this)

        singleCategoryFragment.lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_START) {
                toolbarDelegate?.showTitle(getString(R.string.rides), true)
            }
        })

        return singleCategoryFragment
    }

    fun showRideWaitTimes() {

        val singleCategoryFragment = setupRideWaitTimes()
        // Slides the ride list in under the RIDES_CATEGORY back-stack name, with 0 meaning no
        // pop-enter animation. It tells the POI view model the map is not showing and copies the
        // remote fast-track flag. The title is set at once, without waiting for ON_START.
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, R.anim.slide_out_right)
            addToBackStack(RIDES_CATEGORY)
            replace(R.id.container, singleCategoryFragment)
        }.commit()

        poiModuleViewModel.setIsMapsViewShowing(false)
        poiModuleViewModel.fastTrackEnabled = remoteIsFastTrackEnabled

        toolbarDelegate?.showTitle(getString(R.string.rides), true)
    }

    /**
     * Replace home fragment on the same activity
     */
    fun showDining() {

        // Records dining as the selected tab and makes tabs checkable first. The logo toolbar and
        // showMessagesAction are set on the UI thread.
        selectedMenuItemId = R.id.action_nav_dining
        setBottomNavCheckable(true)

        runOnUiThread {
            showLogo(false)
            showMessagesAction = true
        }

        // show the venue switcher in the Dining nav tab
        showVenueSwitcher()

        bottomNavigationView?.let {
            // Without a dining tab, dining falls back to the map list filtered to DINING_CATEGORY.
            // Otherwise the dining fragment replaces the container and each analytics listener
            // gets diningPageViewed. A null bar skips both.
            if (it.menu.findItem(R.id.action_nav_dining) == null) {
                showMaps(null, true, DINING_CATEGORY)
            } else {
                val diningFragment = DiningFragment.newInstance()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                transaction.addToBackStack("DiningFragment")

                transaction.replace(R.id.container, diningFragment)
                transaction.commit()
                for (listener in analyticsListeners) {
                    listener.diningPageViewed()
                }
            }
        }
        setupVenueTitle(DINING_MENU_ITEM_ID)

    }


    override fun showDiningDetails(poi: Poi, showSlideTransition: Boolean) {
        // Reports the view, opens the POI detail and keeps the bottom bar visible.
        BaseApplication.instance.googleAnalytics.diningDetailsViewed(poi)
        showPoiDetailFragment(poi, showSlideTransition)
        bottomNavigationView?.apply { visibility = View.VISIBLE }
    }

    protected fun showPoiDetailFragment(poi: Poi, showSlideTransition: Boolean, isParkSystemOpen: Boolean = false) {
        // Replaces the container and pushes an entry named after PoiDetailFragment. The slide
        // variant enters from the left and leaves to the right on pop; otherwise it fades.
        val fragment = supportFragmentManager.beginTransaction()
        val poiDetailFragment = PoiDetailFragment.newInstance(poi, "", isParkSystemOpen)

        if (showSlideTransition) {
            fragment.setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.slide_out_right)
        } else {
            fragment.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        fragment.replace(R.id.container, poiDetailFragment)
        fragment.addToBackStack(PoiDetailFragment::class.java.name)
        fragment.commit()
    }

    fun showVirtualQueueManagement(dialogConfig : VQManagementDialogConfig) {
        // Shown with this activity's class name as its tag.
        VQManagementDialog.newInstance(dialogConfig)
                .show(supportFragmentManager, this::class.java.name)
    }


    protected fun showVQSessionTransferDialog(fastTrackView: FastTrackView) {

        VQSessionTransferDialog.newInstance(fastTrackView).show(
            supportFragmentManager,
            this::class.java.name)
    }


    /**
     * ==============================
     * Custom Chrome Tabs
     * ==============================
     */

    /**
     * Opens a url in a custom tab, adding the auth token when the user is signed in.
     */
    protected open fun showCustomTab(urlToShow: String) {
        Log.d(TAG, "showCustomTab: input $urlToShow")
        // A login-required URL opens sign-in for a signed-out user. For a signed-in user with a
        // token, the first matching marker wins: JWT becomes the token, or the session key gets
        // the token appended, or the passport flag becomes session key plus token. With token abc,
        // passport=YES becomes te2_session=abc. Otherwise the URL is unchanged.
        if (urlToShow.contains(StoreViewModel.QUERY_PARAM_LOGIN_REQUIRED_TRUE)
                && !BaseApplication.instance.authManager.isUserSignedIn) {
            // launch user signIn
            startActivity(Intent(this, SignInActivity::class.java))
        } else {
            var url = urlToShow
            // passing JWT token
            if (BaseApplication.instance.authManager.isUserSignedIn) {
                val token = BaseApplication.instance.authToken
                if (token != null) {
                    url = if (urlToShow.contains(JWT)) {
                        urlToShow.replace(JWT, token)
                    } else if (urlToShow.contains(AUTH_TOKEN_SESSION)) {
                        urlToShow.replace(AUTH_TOKEN_SESSION, "$AUTH_TOKEN_SESSION$token")
                    } else if (urlToShow.contains(AUTH_TOKEN_PASSPORT)) {
                        urlToShow.replace(AUTH_TOKEN_PASSPORT, "$AUTH_TOKEN_SESSION$token")
                    } else {
                        urlToShow
                    }
                }
            }

            // The Food and Bev check runs on the original URL, before the token is inserted.
            if (isUrlAFoodAndBevUrl(urlToShow)) {
                mCustomTabsFoodAndBevOpened = true
            }

            Log.d(TAG, "showCustomTab: will show custom tab")

            ChromeCustomTabUtils.displayChromeCustomTab(this, url, null)
        }

    }

    /**
     * ==============================
     * Store
     * ==============================
     */

    override fun onProductSelected(product: Product?) {
        // A null product is ignored; its purchase link must be set, or the !! throws.
        if (product == null) return
        showCustomTab(product.purchaseLink!!)
        BaseApplication.instance.googleAnalytics.onProductSelected(product)
    }

    override fun commercePageViewed() {
        BaseApplication.instance.googleAnalytics.commercePageViewed()
    }

    protected fun showProductView(productId: String) {
        // Observed for this activity's lifecycle; every non-null product emitted opens its
        // purchase link.
        storeViewModel.getProduct(productId).observe(this, Observer { product ->
            if (product != null) {
                showCustomTab(product.purchaseLink!!)
            }
        })
    }

    /**
     * Opens the product deep link in the message with GA campaign tracking
     */
    private fun showProductView(productId: String, campaignSource: String, campaignName: String) {
        // A login-required link for a signed-out user is reported to the view model instead of
        // opened; a product without a link does nothing.
        storeViewModel.getProductViaMessage(productId, campaignSource, campaignName).observe(this, Observer { product ->
            product?.purchaseLink?.let {
                if (it.contains(StoreViewModel.QUERY_PARAM_LOGIN_REQUIRED_TRUE) && !BaseApplication.instance.authManager.isUserSignedIn) {
                    storeViewModel.productLoginRequired()
                } else {
                    showCustomTab(it)
                }
            }
        })
    }

    /**
     * Shows the message link in the custom web view tab.
     * Also adds GA tracking to any passport token urls
     */
    private fun showMessageWebView(messageTriggeredAction: MessageTriggeredAction) {
        // A null target does nothing. Passport URLs get campaign tracking only when the message
        // has both an experience id and title, and are not opened otherwise. Other targets open
        // unchanged.
        messageTriggeredAction.target?.let {
            if (it.contains(AUTH_TOKEN_PASSPORT)) {
                messageTriggeredAction.message.experienceId?.let { experienceId ->
                    messageTriggeredAction.message.experienceTitle?.let { experienceTitle ->
                        showCustomTab(storeViewModel.buildMessageCampaignTrackingUrl(it, experienceId, experienceTitle))
                    }
                }
            } else {
                showCustomTab(it)
            }
        }
    }

    /**
     * ==============================
     * DeepLinks via Messages
     * ==============================
     */

    /**
     * Handle a message item clicked
     */
    override fun onMessageListItemSelected(message: Message) = onMessageSelected(message)

    abstract fun onMessageSelected(message : Message)

    /**
     * Handle the action for the message
     */
    protected fun onMessageActionClick(messageTriggeredAction: MessageTriggeredAction) {

        // A parseable appNav link wins over the older action and target fields.
        val deepLink : DeepLinkFactory.DeepLink? = messageTriggeredAction.appNav?.let {
            DeepLinkFactory.createDeepLinkFromUrlString(it)
        }

        if (deepLink != null) {
            when (deepLink) {
                is DeepLinkFactory.DeepLink.PoiLink -> showMaps(deepLink.poiId, false, null)
                is DeepLinkFactory.DeepLink.PreferencesLink -> showMeModulePreferences()
                is DeepLinkFactory.DeepLink.WebLink -> showCustomTab(deepLink.url)
                is DeepLinkFactory.DeepLink.EventLink -> showEvents(deepLink.eventId)
                is DeepLinkFactory.DeepLink.ProductLink -> showProductView(deepLink.productId, deepLink.experienceId, deepLink.experienceTitle)
                is DeepLinkFactory.DeepLink.CommerceLink -> showCommerceFoodAndBev(deepLink.placeId)
                is DeepLinkFactory.DeepLink.AppLink -> launchAppLink(deepLink.url)
                is DeepLinkFactory.DeepLink.UNSUPPORTED -> showUnsupportedLinkDialog()
                else -> {}
            }
        } else if (messageTriggeredAction.action != null) {
            // Legacy actions. product needs the target plus the message's experience id and title,
            // offer and unknown actions are only logged, and appScreen goes to the subclass with
            // the target and message.
            when (messageTriggeredAction.action) {
                "product" -> {
                    messageTriggeredAction.target?.let {
                        messageTriggeredAction.message.experienceId?.let { experienceId ->
                            messageTriggeredAction.message.experienceTitle?.let { experienceTitle ->
                                showProductView(it, experienceId, experienceTitle)
                            }
                        }
                    }
                }
                "url" -> showMessageWebView(messageTriggeredAction)
                "event" -> showEvents(messageTriggeredAction.target)
                "offer" -> {
                    Log.d(TAG, "requestHandleMessageAction: " + messageTriggeredAction.action)
                    Log.d(TAG, "requestHandleMessageAction: " + messageTriggeredAction.target)
                }
                "poiDetail" -> showMaps(messageTriggeredAction.target, false, null)
                "appScreen" -> messageTriggeredAction.target?.let {
                    showAppScreen(it, messageTriggeredAction.message)
                }
                else -> {
                    Log.d(TAG, "requestHandleMessageAction: " + messageTriggeredAction.action)
                    Log.d(TAG, "requestHandleMessageAction: " + messageTriggeredAction.target)
                }
            }

        } else {
            // Reached when no deep link could be built and there is no action.
            Log.e(TAG, "requestHandleMessageAction: action or target and appNav is null")
        }
    }


    abstract fun showMeModulePreferences()

    /**
     * Shows a custom screen for AppScreen type messages.
     *
     * @param target target from the backend. To be implemented on the client side.
     */
    protected abstract fun showAppScreen(target: String, message: Message)

    /**
     * Requests the menu of the given Food and Bev POI.
     *
     * @param poiId The poi id of the venue to query
     */
    private fun showCommerceFoodAndBev(poiId: String) {
        // Only requests the menu from the POI view model; nothing here displays the result.
        poiModuleViewModel.getPoiMenu(poiId)
    }

    /**
     * Show an alert dialog saying the deep link is not supported
     */
    protected fun showUnsupportedLinkDialog() {
        // A message-only dialog with no buttons, closed by back press or an outside tap.
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.unsupported_deeplink_alert_message))
                .create()
                .show()
    }

    /**
     * Opens the URL with ACTION_VIEW; startActivity throws ActivityNotFoundException when no app
     * can handle it.
     */
    private fun launchAppLink(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    override fun fetchMessagesModule(): MessagesModule? {
        return BaseApplication.instance.messagesModule
    }

    /**
     * ==============================
     * Analytics
     * ==============================
     */

    override fun onMessageDetailsPageViewed(message: Message?, firstTimeRead: Boolean) {
        BaseApplication.instance.googleAnalytics.onMessageDetailsPageViewed(message, firstTimeRead)
    }

    override fun onMessageListPageViewed() {
        BaseApplication.instance.googleAnalytics.onMessageListPageViewed()
    }

    /**
     * The map, events-back and module-stop callbacks are accepted and ignored.
     */
    override fun mapPageViewed() {
        //no-op
    }

    override fun mapPageLeft() {
        //no-op
    }

    override fun onEventsBackPressed() {
        //no-op
    }

    override fun onModuleStopped(throwable: Throwable?) {
        //no-op
    }

    /**
     * ============================
     * ============================
     * TAKEOVER STUFF
     * ============================
     * ============================
     */

    protected abstract fun setTakeOverTheme()

    private fun setBottomNavigationViewTakeoverIcons(navigationIcons: List<TakeoverTheme.Definition.NavigationIcon>) {
        // Icons change only during a takeover with cached data loaded, and positions above 4 are
        // skipped, so at most items 0 to 4 change.
        takeoverViewModel?.let {
            if (it.isInTakeover && it.isTakeOverDataLoadedCached) {
                navigationIcons.forEach { (position, url) ->
                    if (position <= 4) { //only allow finding the first 5 indexes for the bottom tab bar
                        bottomNavigationView?.menu?.getItem(position)?.apply {
                            loadNavigationIcons(this@BaseNavigationActivity, url, this)
                        }
                    }
                }
            }
        }
    }

    private fun loadNavigationIcons(context: Context, url: String, item: MenuItem) {
        // Glide loads the full thumbnail URL with DiskCacheStrategy.ALL and sets the drawable on
        // the item when ready. The cleared callback does nothing, so the item keeps its last icon.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context)
                .load(ImageUtils.getFullThumborURL(url))
                .apply(options)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        item.icon = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
    }

    private fun takeOverChangeLogo(navBarLogoURL: String) {
        // Only during a cached takeover. The logo URL is built with a maximum of 264 by 144 for
        // single-venue apps and 240 by 240 for multi-venue ones, then loaded into the toolbar
        // logo.
        takeoverViewModel?.let {
            if (it.isInTakeover && it.isTakeOverDataLoadedCached) {
                var imageView = toolbarLogo
                var maxWidth: Int = 264
                var maxHeight: Int = 144
                if (BaseApplication.instance.isMultiVenue) {
                    imageView = toolbarLogo
                    maxWidth = 240
                    maxHeight = 240
                }
                val fullThumborURL = ImageUtils.getFullThumborURL(navBarLogoURL, maxWidth, maxHeight)
                imageView?.let { logo ->
                    ImageUtils.loadImage(this@BaseNavigationActivity, fullThumborURL, logo)
                }
            }
        }
    }

    /**
     * ==============================
     * Venue Hours Methods
     * ==============================
     */
    fun fetchVenueOpeningHours(venueId: String) {
        // Goes through the hours view model created in onCreate.
        hoursViewModel?.fetchParkHours(venueId)
    }

    fun onOpeningHoursSelected() {
        // Reports the tap, pushes park hours with its simple class name as tag and back-stack
        // name, keeps the fragment and sets a back-arrow title.
        InfoAnalytics.reportHoursAndDirectionsTappedFromHome()
        val parkHours = ParkHoursFragment.newInstance()
        supportFragmentManager.beginTransaction()
                .addToBackStack(parkHours.javaClass.simpleName)
                .replace(R.id.container, parkHours, parkHours.javaClass.simpleName)
                .commit()

        parkHoursFragment = parkHours
        toolbarDelegate?.showTitle(getString(R.string.park_hour_toolbar_title), true)
    }

    /**
     * ==============================
     * Food and Bev stuff
     * ==============================
     */

    override fun continueToFoodAndBevChromeCustomTab(url: String, isFoodAndBevUserSignInRequired: Boolean) {

        // Opens the tab when sign-in is not required or the user is signed in; otherwise shows the
        // prompt with Food and Bev wording. The condition amounts to !required || signedIn.
        if ((isFoodAndBevUserSignInRequired && BaseApplication.instance.authManager.isUserSignedIn) || !isFoodAndBevUserSignInRequired) {
            mCustomTabsFoodAndBevOpened = true
            continueToChromeCustomTabWithToken(url)
        } else {
            val initialText = getString(R.string.te2_user_pre_sign_in_welcome_message_food_and_bev)
            val titleText = getString(R.string.te2_user_pre_sign_in_welcome_subtitle_food_and_bev)
            startSignInPromptCustomText(initialText, titleText)
        }

    }

    private fun startSignInPromptCustomText(headline: String, body: String) {
        // restart suspends, so it runs in lifecycleScope and is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            signInPromptDelegate.restart(headline, body)
        }
    }

    private fun continueToChromeCustomTabWithToken(urlToOpen: String) {
        // With a token, JWT becomes the token and the venue placeholder becomes selectedVenueId;
        // without one neither changes. The venue override is appended either way. A URL gains
        // &overrideInVenue=true when the last boundary transition was VENUE_ENTER.
        var url = urlToOpen
        val token = BaseApplication.instance.authToken
        token?.let {
            url = if (url.contains(JWT)) {
                url.replace(JWT, it)
            } else {
                url
            }
            url = if (url.contains(VENUE_ID)) {
                url.replace(VENUE_ID, selectedVenueId)
            } else {
                url
            }
        }

        url += if (isUserInVenue) OVERRIDE_IN_VENUE else OVERRIDE_OUT_VENUE

        ChromeCustomTabUtils.displayChromeCustomTab(this, url, null)
    }

    protected val isUserInVenue: Boolean
        get() {
            // In the venue only when the shared current-venue data holds an entry with a
            // VENUE_ENTER transition; no value, or any other transition, counts as outside.
            val currentVenue = CurrentVenueIdLiveData.instance.value
            val currVenueIdTransition: Int? = currentVenue?.boundaryTransition
            return currVenueIdTransition != null && currVenueIdTransition == VenueBoundaryTransition.VENUE_ENTER
        }


    /**
     * ==============================
     * ==============================
     * InfoModuleFragment.InfoModuleFragmentListener
     * ==============================
     * ==============================
     */
    override fun getInfoLinkTitle(infoLinkTitle: String) {
        // The info link title is shown with a back arrow.
        toolbarDelegate?.showTitle(infoLinkTitle, true)
    }

    override fun showLogger() {
        // Opens the logger only when the defaults config enables it, sliding it in from below.
        if (DefaultsModule.instance.defaultsModuleConfig.enableLogger) {
            startActivity(LoggerActivity.newIntent(this, LoggerInteractorImpl()))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)

        }
    }

    override fun setHiddenTitle(title: String) {
        // 0 makes showTitleWithColor use colorPrimary.
        showTitleWithColor(title, true, 0)
    }

    /**
     * Pops one entry synchronously and reports the new top fragment through onAttachFragment.
     * Returns false when the stack was empty or the container is left empty.
     */
    protected fun popBackStack(): Boolean {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.findFragmentById(R.id.container)?.let {
                onAttachFragment(it)
                return true
            }
        }

        return false
    }

    /**
     * ==============================
     * GENERAL
     * ==============================
     */

    abstract fun getAccessoPaymentScheme(context: Context): String
    abstract fun getWlLiveTrackingScheme(context: Context) : String
    /**
     * Maps the resort guid from a live-tracking URI to a venue id; null makes onCreate throw.
     */
    protected abstract fun getSelectedVenueIdFromDeepLinkResortGuid(resortGuid: String) : String?

    protected abstract fun initializeFastTrackPluginViewModel()

    /**
     * Decides whether showCustomTab sets mCustomTabsFoodAndBevOpened.
     */
    abstract fun isUrlAFoodAndBevUrl(urlToShow: String?): Boolean

    abstract override fun handleCTAFastTrackSelected(rideId: String)

    abstract override fun callToActionClicked(poi: Poi, tag: Tag, containerViewId: Int,
                                              supportFragmentManager: FragmentManager)

    abstract fun showVenueSwitcher()

    /**
     * The toolbar title changes only when setTitle is true; every analytics listener gets the
     * option title with the other two arguments fixed to false and null.
     */
    fun userOptionSelected(title: String, setTitle: Boolean, toolbarTitle: String?) {
        if (setTitle) {
            toolbarDelegate?.showTitle(toolbarTitle, true)
        }
        for (listener in analyticsListeners) {
            listener.userOptionSelected(title, false, null)
        }
    }

    protected abstract fun showHome(shouldAnimate: Boolean)

    abstract fun showUser()

    override fun showMessagesOnResume() {
        // Defers reopening messages to the next onResume instead of acting now.
        pendingAction = Runnable { showMessagesFromMenu() }
    }

    override fun onLoginSuccess() {
        // After login the prompt is closed and the user view model told of the success.
        signInPromptDelegate.dismissSignInPrompt(this)
        userModuleViewModel.signInSuccess()
    }

    override fun onSignUpSuccess() {
        // Only the user view model is told; the sign-in prompt is left as it is.
        userModuleViewModel.signUpSuccess()
    }

    /* Partial implementation for SignInPromptListener */
    override fun onSignInPrompt(analyticsEvent: AnalyticsEvent) {
        (application as BaseApplication).registerAnalyticsEvent(analyticsEvent)
    }


    @MainThread
    abstract override fun showCarFinder(activity: AppCompatActivity)

    /**
     * Used by showTitle and many screens; while null their title calls do nothing.
     */
    abstract var toolbarDelegate: ToolBarDelegate?

    /**
     * The <strong>default</strong> behavior for setting up the app toolbar.
     */
    abstract fun setupToolBarDelegate(activity: AppCompatActivity,
                                   appBarLayout: AppBarLayout? = null,
                                   toolbar: Toolbar,
                                   toolbarInfoLayout: LinearLayout? = null,
                                   bottomNavigationView: BottomNavigationView? = null,
                                   toolbarLogo: ImageView? = null,
                                   venueTitleLayout: LinearLayout? = null,
                                   venueTitleText: TextView? = null,
                                   multiVenueToolbarLogo: ImageView? = null,
                                   @ColorInt colorPrimary: Int = 0) : ToolBarDelegate

    abstract fun showCommerce(continueToChooseAMenu: Boolean)

    abstract fun showMaps(poiId: String?, showListView: Boolean, targetCategory: String?)

    abstract fun openLiftsTrailsFragment(showTrails: Boolean = false)

    /**
     * Called in onCreate only for single-venue apps with no venue extra and no matching URI; its
     * result becomes selectedVenueId.
     */
    protected abstract fun resolveVenueIdForSingleVenue(): String
    abstract fun halfExpandBottomSheetMap()
    abstract fun setMultiVenueToolbarLogo()

    /**
     * Read on each call of setupMapsModule and showRideWaitTimes, so a getter gives the current
     * value each time.
     */
    abstract val remoteIsFastTrackEnabled: Boolean

    /**
     * The <strong>default</strong> behavior for manipulating the app toolbar.
     */
    interface ToolBarDelegate {

        fun hideToolbar()

        fun setupMapsToolbar()

        fun setupVenueTitle(menuId: Int)

        /**
         * By default the bottom bar is shown and a back arrow is used rather than a close icon.
         */
        fun showTitle(title: String?, showBack: Boolean, showBottomNavigationBar : Boolean = true, showClose : Boolean = false)

        /**
         * The activity's showTitle calls this variant with colorPrimary, leaving the other
         * defaults in place.
         */
        fun showTitleWithColor(title: String?, showBack: Boolean, @ColorInt colorRes: Int, showBottomNavigationBar : Boolean = true, showClose : Boolean = false)

    }

}
