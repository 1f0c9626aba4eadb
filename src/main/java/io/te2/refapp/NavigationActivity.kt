/*
 * Hosts the app's main screen: one container view (R.id.container) whose fragment is swapped by
 * fragment transactions or by navigation-graph hosts, with a toolbar, app bar and bottom
 * navigation around it. onCreate and setupHome subscribe to the home, maps, events, tickets,
 * commerce, preferences and virtual queue view models. Each emission becomes a screen change,
 * dialog, snackbar, local notification or analytics event. The companion builds the launch and
 * deep-link intents, and handleUri and handleIfPushMessage read them back. onBackPressed and
 * onAttachFragment both switch on the fragment type in the container, and they share state such as
 * selectedMenuItemId, showMessagesAction, pendingUri and the pending add-ticket text, so a new
 * screen type usually needs a branch in each.
 */
package io.te2.refapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.graphics.PorterDuff
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.activities.SeasonPassesActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import com.renvodex.android.te2.events.EventsModuleFragment
import com.renvodex.android.te2.events.events2.ChooseLocationActivity
import com.renvodex.android.te2.events.fragment.EventsDetailsFragment
import com.renvodex.android.te2.infos.InfoModuleFragment
import com.renvodex.android.te2.infos.fragment.InfoListFragment
import com.renvodex.android.te2.infos.fragment.ParkHoursFragment
import com.renvodex.android.te2.maps.MapsModuleNavigationEvent
import com.renvodex.android.te2.maps.activity.WalkingDirectionsActivity
import com.renvodex.android.te2.maps.fragment.BasicModalFragment
import com.renvodex.android.te2.maps.fragment.MarketingInfoFragment
import com.renvodex.android.te2.maps.fragment.MultiTrailMapFragment
import com.renvodex.android.te2.maps.fragment.PoiDetailFragment
import com.renvodex.android.te2.maps.fragment.SingleCategoryFragment
import com.renvodex.android.te2.maps.fragment.VirtualQueueActivateTooltipFragment
import com.renvodex.android.te2.maps.fragment.VirtualQueueWaitTimeToolTipDialogFragment
import com.renvodex.android.te2.maps.mapx.MapXFragment
import com.renvodex.android.te2.messages.MessagesDetailFragment
import com.renvodex.android.te2.messages.MessagesListFragment
import com.renvodex.android.te2.messages.MessagesModule
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.UserModuleSplashFragmentArgs
import com.renvodex.android.te2.user.activity.SignInActivity
import com.renvodex.android.te2.user.fragment.AccountOverviewFragment
import com.renvodex.android.te2.user.fragment.EditProfileFragment
import com.renvodex.android.te2.user.fragment.PreSignInFragment
import com.renvodex.android.te2.user.fragment.SignInFragment2
import com.renvodex.android.te2.user.navigation.UserModuleNavigationDelegate
import com.renvodex.android.te2.user.navigation.UserModuleNavigationListener
import com.renvodex.android.te2.user.navigation.UserModuleScreen
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.MessageHolder
import com.renvodex.te2.core.PartialActivation
import com.renvodex.te2.core.SuccessfulActivation
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.customtab.displayChromeCustomTab
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.fragment.ErrorFragment
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.model.BuyConfig
import com.renvodex.te2.core.model.FromHomeConfig
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageTriggeredAction
import com.renvodex.te2.core.model.MessageType
import com.renvodex.te2.core.model.Option
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Response
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.UpSellConfig
import com.renvodex.te2.core.model.VQNotificationConfig
import com.renvodex.te2.core.model.openinghours.DayHours
import com.renvodex.te2.core.tickets.entity.PhotoRef
import com.renvodex.te2.core.view.SnackNotificationBar
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.multivenue.MultiVenueDataInteractor
import io.te2.defaults.notifications.IncompleteUserPreferencesNotificationSnackBar
import io.te2.defaults.notifications.NotificationBar
import io.te2.defaults.util.BottomNavigationBadgeView
import io.te2.defaults.util.BottomNavigationQueueBadge
import io.te2.defaults.util.FragmentUtil
import io.te2.defaults.util.isToShowFoodAndBevCustomTab
import io.te2.qsmart.FastTrackHelpToolTipDialogFragment
import io.te2.qsmart.FastTrackPluginViewModel
import io.te2.qsmart.FastTrackRepository
import io.te2.qsmart.FastTrackValidationToolTipDialogFragment
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.fragment.EntitlementDetailFragment
import io.te2.qsmart.fragment.GuestRecoveryFragment
import io.te2.qsmart.purchase.VqCheckoutFragment
import io.te2.qsmart.purchase.VqPurchaseCompleteFragment
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import io.te2.qsmart.viewModel.VqCheckoutViewModel
import io.te2.refapp.analytics.HomeNavigationAnalytics
import io.te2.refapp.appbar.AppBarViewModel
import io.te2.refapp.connectivity.ConnectivitySnackBar
import io.te2.refapp.connectivity.ConnectivityViewModel
import io.te2.refapp.home.HomeFragment
import io.te2.refapp.home.HomeVenueViewModel
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.permissions.BackgroundLocationPermissionsNotificationSnackBar
import io.te2.refapp.push.OutOfAppNotificationUtils
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.tickets.TicketsViewModelObservers
import io.te2.refapp.user.AppCarFinderManager
import io.te2.refapp.user.AppWearLynxManager
import io.te2.refapp.user.WearLynxVenueRepository
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.addTickets.AddManualTicketFragment
import io.te2.tickets.addTickets.AddManualTicketFragmentLegacy
import io.te2.tickets.addTickets.ScanTicketsFragment
import io.te2.tickets.addTickets.TooltipDontSeeTicketHelpFragment
import io.te2.tickets.deleteTicket.TooltipDeleteTicketFragment
import io.te2.tickets.ticketDetails.AddPassPhotoBottomSheetDialogFragment
import io.te2.tickets.ticketDetails.TakePhotoFragment
import io.te2.tickets.ticketDetails.TicketDetailsFragment
import io.te2.tickets.ticketDetails.TicketPagerFragment
import io.te2.tickets.validation.ValidateTicketFragment
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import te2.io.braintree.BrainTreeModule
import te2.io.braintree.BrainTreeRepository
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceRepository
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistory
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryDetailFragment
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryFragment
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryPluginViewModel
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryViewModel
import te2.io.commerce.fragment.ChooseMenuFragment
import te2.io.commerce.fragment.DiningFragment
import te2.io.commerce.fragment.StoreFragment
import te2.io.commerce.util.ContentUtil
import te2.io.home.model.HomeWebViewDetails
import te2.io.home.view.HomeWebViewFragment
import te2.io.home.view.LiftsTrailsMainFragment
import te2.io.userpreferences.UserPreferencesModule
import te2.io.userpreferences.UserPreferencesRepository
import te2.io.userpreferences.edit_answers.EditPreferenceFragment
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

/**
 * NavigationActivity will handle navigation between TE2-related top level
 * fragments
 */
class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener,
    CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge, UserModuleNavigationListener {

    /**
     * Constants
     */
    companion object {
        /**
         * Has the same value, 1, as SIGN_IN_REQUEST_CODE below, which is the code onActivityResult
         * actually compares against, so a result started with either constant reaches the same
         * sign-in branch.
         */
        const val SIGN_IN_FOR_FAST_TRACK_REQUEST_CODE = 1

        /**
         * Log tag used by handleUri for its verbose and debug messages about incoming URIs and
         * their path segments.
         */
        const val TAG = "NavigationActivity"
        /**
         * Compared with Tag.action.module in supportNonAppNavLink: a tag's URL opens in a custom
         * tab only when its module equals this string and no in-app marketing screen took the link
         * first.
         */
        const val TAG_ACTION_WEBVIEW = "webview"

        /**
         * Target category passed to showMaps when the venue info tile is tapped for the one venue
         * id that shows its info as a map category instead of opening the info module.
         */
        const val INFO_CATEGORY = "INFO"
        /**
         * The only target showAppScreen reacts to; it opens commerce with continueToChooseAMenu
         * set, and every other target string is ignored.
         */
        const val APP_SCREEN_MENU_LIST = "MENU_LIST"
        
        /**
         * Bundle key under which pendingUri is written in onSaveInstanceState and read in
         * onRestoreInstanceState, so a FAST Track link held while the user signs in survives the
         * activity being recreated.
         */
        const val ARG_URI_WITHOUT_JWT = "ARG_URI_WITHOUT_JWT"

        /**
         * Extra read by handleIfPushMessage and by the vq_management_screen branch of handleUri;
         * when it is absent an empty string is used for the POI id.
         */
        const val INTENT_EXTRA_POI_ID = "INTENT_EXTRA_POI_ID"
        /**
         * A non-null value of this extra in the launch intent makes handleIfPushMessage open
         * virtual queue management for that reservation during onCreate.
         */
        const val INTENT_EXTRA_RESERVATION_ID = "INTENT_EXTRA_RESERVATION_ID"
        /**
         * The key holds a whole Parcelable Message, not an id: startMessageIntent writes it with
         * the Parcelable overload and handleIfPushMessage and handleUri read it with
         * getParcelable.
         */
        const val INTENT_EXTRA_MESSAGE_ID = "INTENT_EXTRA_MESSAGE_ID"
        /**
         * Holds the same string as NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT, so both
         * constants read and write the same extra.
         */
        const val INTENT_WEARLYNX_DEEP_LINK_INTENT = "NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT"

        /**
         * Request code for the sign-in screen started by handleOnFastTrackSelected;
         * onActivityResult resumes the stored FAST Track link only for results with this code.
         */
        private const val SIGN_IN_REQUEST_CODE = 1

        private const val ARG_CAR_POSITION = "car_position"
        const val ARG_FROM_MAP_NAV = "from_map_nav"
		private const val ARG_EVENT_ID = "event_id"
		const val INTENT_EXTRA_START_ACTIVITY_TAB = "start_activty_tab"
		/**
		 * Extra carrying a deep link string: onCreate parses it and passes it to handleUri without
		 * extras, and the live tracking branch of handleUri reads it again to take the group GUID
		 * from its last path segment.
		 */
		const val NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT: String = "NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT"

      /**
        * Start from a Virtual Queue push notification click.
        */
		@SuppressLint("Override")
		fun startActivityFromVirtualQueuePushNotification(context: Context, reservationId: String?) {

			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of this
			// activity in its task, so the reservation opens on that instance; a null reservation
			// id leaves handleIfPushMessage with nothing to open.
			val intent = Intent(context, NavigationActivity::class.java).apply {
				putExtra(INTENT_EXTRA_RESERVATION_ID, reservationId)
				flags = FLAG_ACTIVITY_CLEAR_TOP
			}

			context.startActivity(intent)
		 }


        /**
         * Opens the venue shell on top of its task, with the POI to show, if any.
         */
        fun startWithLiveTracking(ctx: Context, poiId: String?): Intent {
            // The class comes from BaseApplication's navigationActivityClass, so the intent opens
            // whichever shell class the application is configured with, not necessarily this one.
            val intent = Intent(ctx, BaseApplication.instance.navigationActivityClass)
            intent.putExtra(INTENT_EXTRA_POI_ID, poiId)
            intent.action = Intent.ACTION_VIEW
            // NEW_TASK allows the intent to be started from a non-activity context such as a
            // notification; SINGLE_TOP delivers it to the existing instance instead of creating a
            // new one when that instance is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        fun startWithLiveTracking(ctx: Context, poiId: String?, deeplink: String?): Intent {
            //This intent filter used to detect that intent is a deeplink intent to open live tracking
            val intent = startWithLiveTracking(ctx, poiId)
            // The deep link travels as an extra next to the POI id; onCreate passes any non-null
            // value to handleUri, which treats it as a live tracking link when its first path
            // segment starts with the tracking scheme.
            intent.putExtra(NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT, deeplink)
            return intent
        }

        fun startMessageIntent(context: Context, venueId: String, message: Message): Intent {
            // Builds a message intent whose data path is venueId/message/messageId. Example: venue
            // V1 and message 9 give segments [V1, message, 9]; handleUri sees that V1 is not a
            // keyword, shifts one segment, reaches the "message" branch and reads the Message
            // itself from the extras.
            val intent = Intent(context, BaseApplication.instance.navigationActivityClass)
            // The cast picks the Parcelable overload of putExtra; it throws ClassCastException if
            // the Message instance is not Parcelable.
            intent.putExtra(INTENT_EXTRA_MESSAGE_ID, message as Parcelable)
            intent.putExtra(KEY_VENUE_ID, venueId)
            intent.action = Intent.ACTION_VIEW
            // The data URI differs per venue and message id, so two such intents do not compare
            // equal under Intent.filterEquals even though they share the same target class and
            // action.
            intent.data = Uri.parse("content://androidx.databinding.library/$venueId/message/${message.id}")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        fun startVQManagementScreenIntent(context: Context, venueId: String, poiId: String, reservationId: String): Intent {
            // Builds a queue management intent with path
            // venueId/vq_management_screen/reservationId; handleUri shifts the path like a message
            // link, but takes the POI and reservation ids from the extras, not from the path.
            val intent = Intent(context, BaseApplication.instance.navigationActivityClass)
            intent.putExtra(INTENT_EXTRA_POI_ID, poiId)
            intent.putExtra(INTENT_EXTRA_RESERVATION_ID, reservationId)
            intent.putExtra(KEY_VENUE_ID, venueId)
            // The literal string is the value of Intent.ACTION_VIEW, the same action the other
            // factories set.
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse("content://androidx.databinding.library/$venueId/vq_management_screen/$reservationId")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        fun startPaymentCompleteIntent(context: Context, venueId: String, payCompleteToken: String): Intent {
            // Builds a payment-return intent whose URI begins with the payment scheme, so
            // handleUri takes its first branch and looks for the authId and action query
            // parameters.
            val intent = Intent(context, BaseApplication.instance.navigationActivityClass)
            intent.putExtra(KEY_PAYMENT_COMPLETE_TOKEN, payCompleteToken)
            intent.putExtra(KEY_VENUE_ID, venueId)
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(getAccessoPaymentScheme(context) + BaseNavigationActivity.accessoPaymentBaseDomainName + "/$venueId/payment/$payCompleteToken")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        /**
         * Appends "://" to the accessoPayScheme string resource; the instance override near the
         * end of the class builds the same text, and handleUri compares the whole URI string
         * against it with startsWith.
         */
        private fun getAccessoPaymentScheme(context: Context) : String = "${context.resources.getString(R.string.accessoPayScheme)}://"

        /**
         * Shows a dialog whose two buttons only close it; handleUri uses it to print the path,
         * query and last segment of a payment URI that matched neither PaymentComplete nor Cancel.
         */
        private fun showDialog(
                context: Context,
                message: String? = null
        ) = MaterialAlertDialogBuilder(context)
                .setMessage(message)
                .setNegativeButton("cancel") { _, _ -> }
                .setPositiveButton("Ok"){_,_ -> }
                .show()

        fun newIntentForWearLynxInvitation(context: Context, uri:String, venueId: String):Intent {
            // Carries only the venue id and the deep link, with no action or flags; the started
            // instance's onCreate finds the extra and routes the link through handleUri.
            val navigationActivityIntent = Intent(context, BaseApplication.instance.navigationActivityClass)
            navigationActivityIntent.putExtra(KEY_VENUE_ID, venueId)
            navigationActivityIntent.putExtra(NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT, uri)
            return navigationActivityIntent
        }

    }

    // Coroutine scope bound to the main dispatcher
    val job: CompletableJob = Job()
    /**
     * Bare launch calls in this class run in this scope: job combined with the main dispatcher, so
     * their bodies run on the main thread. lifecycleScope launches are separate and end with the
     * activity's lifecycle.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Analytics
     */
    private val firebaseAnalytics: FirebaseAnalytics =  FirebaseAnalytics.getInstance(application)

    /**
     * Nav Controllers
     */
    private var userModuleNavController: NavController? = null

    /**
     * A new delegate is built on every read from the user module's nav controller. It is null
     * while that controller is null, which is before the user graph's host reaches ON_START and
     * after it is destroyed (see showUser), so showUserModuleScreen does nothing then.
     */
    private val userModuleNavigationDelegate: UserModuleNavigationDelegate?
        get() = userModuleNavController?.let { UserModuleNavigationDelegate(it) }

    /**
     * ViewModels
     */
    private val mHomeVenueViewModel: HomeVenueViewModel by viewModels()
    /**
     * Assigned only when remote config enables ticketing, in onCreate and again in
     * setUpViewModelObservers; both return the same activity-scoped instance. Reading it while
     * ticketing is off throws UninitializedPropertyAccessException.
     */
    private lateinit var mTicketsViewModel: TicketsViewModel
    /**
     * Assigned in onCreate after the other observers, with its bad-connection observer attached in
     * the same expression.
     */
    internal var connectivityViewModel: ConnectivityViewModel? = null
    

    /**
     * Fragments
     */
    private var homeFragment: HomeFragment? = null
    /**
     * Holds the most recent modal shown for a virtual queue cancel, transfer or entitlement
     * cancel, so the transfer-success observer can dismiss it before going back.
     */
    internal var basicModalFragment: BasicModalFragment? = null
    

    /**
     * Holds the activation tooltip so that handleVirtualQueueActivation can dismiss it once
     * activation returns, whatever the result.
     */
    private var virtualQueueActivateToolTipDialogFragment: VirtualQueueActivateTooltipFragment? = null
    


    /**
     * FAST Track URL without the session token, stored while the user signs in; onActivityResult
     * appends the token once sign-in succeeds, and the field is saved with the instance state.
     */
    private var pendingUri: Uri? = null
    /**
     * Confirmation text to show after a ticket is added; the empty string means nothing is
     * pending. checkAddTicketToolTip shows it when the account overview resumes, and the snack
     * bar's second callback resets it to empty.
     */
    private var showAddTicketSnackBar: String = ""


    /**
     * Venue web
     */
    private val userPreferencesRepository = UserPreferencesRepository
    /**
     * Venue list source used when entitlement passes arrive to mark which venues have a facility
     * map URL.
     */
    private val venueRepository: WearLynxVenueRepository? = WearLynxVenueRepository

    /**
     * Last webcam page details emitted by the home view model; the webcam tile opens whatever is
     * stored here, which is null until the details have arrived.
     */
    private var homeWebcamVenueDetail: HomeWebViewDetails? = null

    /**
     * Last weather page details, filled and used the same way as the webcam details above.
     */
    private var homeWeatherVenueDetail: HomeWebViewDetails? = null


    /**
     * In-App Review
     */
    private var reviewManager: ReviewManager? = null
    /**
     * Filled asynchronously by initReviews; it stays null when the request fails, and askForReview
     * then launches nothing.
     */
    private var reviewInfo: ReviewInfo? = null

    // Home Screen
    private var isShowingMap = false
    /**
     * Snackbar most recently shown through snackNotificationBar; screen changes such as showHome,
     * showMaps and showCommerce hide its view, and the user graph host shows it again on resume.
     */
    private var transientBottomSnackBar: Snackbar? = null
    /**
     * The first callback receives the snackbar being shown and stores it; the second resets the
     * pending add-ticket text and drops the stored snackbar.
     */
    private val snackNotificationBar =
        SnackNotificationBar({ transientBottomSnackBar = it }, {
            showAddTicketSnackBar = ""
            transientBottomSnackBar = null
        })
    /**
     * True shows the preferences badge and the incomplete-preferences snackbar through
     * showMissingPreferences; false removes only the snackbar and leaves the badge as it is.
     */
    private val questionsAreMissingAnAnswerObserver = EventObserver<Boolean> {
        if (it) {
            showMissingPreferences()
        } else {
            IncompleteUserPreferencesNotificationSnackBar.unShowIncompletePreferencesNotification()
        }
    }

    private var _toolbarDelegate: BaseNavigationActivity.ToolBarDelegate? = null
    /**
     * Backed by a plain field so that both onCreate and setupToolBarDelegate can replace it;
     * screen methods call it with ?. and change nothing while it is null.
     */
    override var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate?
        get() = _toolbarDelegate
        set(value) { _toolbarDelegate = value }

	override fun onCreate(savedInstanceState: Bundle?) {
		// Performance trace spanning onCreate from before super.onCreate to the final statement.
		val trace = FirebasePerformance.startTrace("NavActivityOnCreateTrace")
		super.onCreate(savedInstanceState)
		// Requests the rating info at creation; askForReview launches the flow only once this
		// asynchronous answer has arrived.
		initReviews()
		// Rebuilds the toolbar delegate from the base class's views. toolbarLogo is passed twice,
		// the second time as the multi-venue logo whose visibility setupVenueTitle toggles in the
		// delegate.
		toolbarDelegate = ToolBarDelegateImpl(this, appBarLayout,
				toolbar, toolbarInfoLayout,
				bottomNavigationView, toolbarLogo, venueTitleLayout,
				venueTitleText, toolbarLogo, colorPrimary)

		setMultiVenueToolbarLogo()

		setupMessagesModule()

		// setupModules also runs setupHome, which creates the HomeFragment and its observers that
		// showHome below relies on.
		setupModules()

		setupVenueTitle(selectedMenuItemId)

		// The venue name shows in the toolbar only for multi-venue apps whose defaults config asks
		// for it, and only if the title view exists.
		if (venueTitleText != null && BaseApplication.getInstance().isMultiVenue && BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
			venueTitleText?.visibility = View.VISIBLE
			venueTitleText?.text = BaseApplication.getInstance().mSelectedVenueName
		}

		// Only on a fresh start: after recreation the fragment manager restores the container's
		// fragment, and showHome would pop that restored back stack.
		if (savedInstanceState == null) {
			showHome(false)
		}

		if (RemoteConfigRepository.isTicketingEnabled()) {
			mTicketsViewModel = ViewModelProviders.of(this).get(TicketsViewModel::class.java)
		}

		setUpViewModelObservers()

		// The connectivity view model is activity-scoped, and its bad-connection observer is
		// attached as soon as it is obtained.
		connectivityViewModel = ViewModelProviders.of(this).get(ConnectivityViewModel::class.java)
				.also { it.observeConnectivityViewModel(this) }

		lifecycleScope.launch {
			DelayedStandingOfferPost().run()
		}

		// Walking requests wait for the location permission: when showWalkingPoiPicker shows the
		// prompt it returns true and the validated action is not run. Non-walking requests, and
		// walking ones with the permission granted, run it at once.
		events2ViewModel.showPoiWalkingPoiPickerLiveData.observe(this, EventObserver {
			if (it.isWalking) {
				if (!this.showWalkingPoiPicker()) {
					it.doAfterValidation()
				}
			} else {
				it.doAfterValidation()
			}
		})

		userPreferencesPluginViewModel.showPreferencesSnackBarLiveData.observe(this, questionsAreMissingAnAnswerObserver)

		// Opens the preference editor over the container, sliding up on enter and down on pop,
		// with no exit animation for the screen underneath; setupVenueTitle(7) is the same value
		// every detail screen in this class passes.
		userPreferencesPluginViewModel.launchEditPreferenceFragmentLiveData.observe(this, EventObserver { question ->
			supportFragmentManager.beginTransaction().run {
				addToBackStack("EditPreferenceFragment")
				setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down)
				replace(R.id.container, EditPreferenceFragment.newInstance(question, selectedVenueId))
				commit()
			}
			setupVenueTitle(7)
		})

		// Shows an error dialog only when posting preferences failed; its OK button tells the view
		// model the error was dismissed before closing the dialog.
		userPreferencesPluginViewModel.errorOnPostPreferencesOccurredLiveData.observe(this) {
			onPostPreferencesEvent(this, this, userPreferencesPluginViewModel, it)
		}

		userPreferencesPluginViewModel.notifyDataSetPluginChangedLiveData.observe(this, EventObserver {
			PluginPreferencesChanged(it == true)
		})

		// True adds the preferences badge; false removes the badge at position 3, the same
		// position every other preferences-badge removal in this class uses.
		userPreferencesPluginViewModel.showNotificationBadgeLiveData.observe(this, EventObserver {
			if (it) {
				bottomNavigationView?.let { view ->
					BottomNavigationBadgeView.showBadge(view, this, resources)
				}
			} else {
				bottomNavigationView?.let { view ->
					BottomNavigationBadgeView.removeBadge(view, 3)
				}
			}
		})

		// Order history events from the plugin view model and from the full order history view
		// model lead to the same screens: completed orders open the detail fragment, pending
		// orders reopen the food and beverage activity.
		ViewModelProviders.of(this).get(OrderHistoryPluginViewModel::class.java).run {
			seeAllOrdersHistoryLiveData.observe(this@NavigationActivity, EventObserver {
				supportFragmentManager.beginTransaction().run {
					addToBackStack("OrderHistoryFragment")
					setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					replace(R.id.container, OrderHistoryFragment.newInstance())
					commit()
				}
				// The toolbar is updated right after commit, which only schedules the transaction,
				// so the title changes before the order history fragment starts.
				toolbarInfoLayout?.visibility = View.VISIBLE
				setupVenueTitle(7)
				toolbarDelegate?.showTitle(getString(R.string.order_history), true)
				CommerceAnalytics.reportOrderHistorySeeAllOrders()
			})

			orderHistoryCompletedClickedLiveData.observe(this@NavigationActivity, EventObserver {
				showOrderHistoryCompletedDetailFragment(it)
				CommerceAnalytics.reportOrderHistoryCompletedOrderViewed()
			})

			orderHistoryPendingClickedLiveData.observe(this@NavigationActivity, EventObserver {
				launchFoodAndBevActivity(it)
			})
		}

		ViewModelProviders.of(this).get(OrderHistoryViewModel::class.java).run {
			orderHistoryCompletedClickedLiveData.observe(this@NavigationActivity, EventObserver {
				showOrderHistoryCompletedDetailFragment(it)
				CommerceAnalytics.reportOrderHistoryCompletedOrderViewed()
			})

			orderHistoryPendingClickedLiveData.observe(this@NavigationActivity, EventObserver {
				launchFoodAndBevActivity(it)
			})
		}

		// Runs on every creation, including recreation, so a push extra still in the launch intent
		// is handled again after a configuration change.
		handleIfPushMessage()

		if (savedInstanceState == null) {
			// Only on a fresh start, and only once the activity has resumed, does the user module
			// check that the account is complete.
			lifecycle.coroutineScope.launchWhenResumed {
				UserModule.getInstance().ensureUserAccountIsComplete(this@NavigationActivity)
			}
		}

		// An add-on upgrade opens checkout sliding in from the bottom; the third showTitle
		// argument is false, so the bottom navigation is hidden.
		virtualQueueManagementViewModel?.vqAddOnUpgradeSelectedLiveData?.observe(this, EventObserver {
			supportFragmentManager.beginTransaction().run {
				addToBackStack("VqCheckoutFragment")
				setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_bottom)
				replace(R.id.container, VqCheckoutFragment.newInstance(it))
				commit()
			}
			toolbarDelegate?.showTitle(getString(R.string.food_and_bev_billing_checkout), true, false)
		})

		// popBackStackImmediate removes checkout synchronously, so the purchase-complete screen
		// replaces it under the same back stack name instead of stacking on top. The title call
		// passes showClose true, so the toolbar shows a close icon and no bottom navigation.
		vqCheckoutViewModel?.completePurchaseClickedLiveData?.observe(this, EventObserver {
			supportFragmentManager.popBackStackImmediate()
			supportFragmentManager.beginTransaction().run {
				addToBackStack("VqCheckoutFragment")
				setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_bottom)
				replace(R.id.container, VqPurchaseCompleteFragment.newInstance("", ""))
				commit()
			}
			toolbarDelegate?.showTitle(getString(R.string.vq_purchase_complete_title), false, false, true)
		})

		// Adding a card starts the card entry flow for a result, with the price and token carried
		// by the event.
		vqCheckoutViewModel?.addAPurchaseCardClickedLiveData?.observe(this, EventObserver { (price, token) ->
			BrainTreeRepository.startBrainTreeForResult(this, price, token)
		})

		// Plugin setup for one client runs in this activity's main-thread scope; any exception is
		// logged and recorded in Crashlytics instead of ending onCreate.
		if (FlavorManager.isTargetClient(FlavorManager.Client.CEDARFAIR)) {
			launch {
				try {
					setUpCedarFairPluginModules()
				} catch (e: Exception) {
					Log.e("NavigationActivity", "setUpCedarFairPluginModules", e)
					FirebaseCrashlytics.getInstance().recordException(e)
				}
			}
		}

		lifecycleScope.launchWhenResumed {

			// Background location exists as a separate permission only from Android 10 (Q);
			// earlier versions return without a prompt, and the check waits until the activity is
			// resumed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@launchWhenResumed

			if (MessagesModule.shouldShowBackgroundLocationPermissionsPrompt(this@NavigationActivity)) {
				BackgroundLocationPermissionsNotificationSnackBar.showIncompletePreferencesNotification(
						this@NavigationActivity,
						findViewById(R.id.container),
						BackgroundPermissionRequestAction(this@NavigationActivity),
						BackgroundPermissionDismissedAction(this@NavigationActivity))
			}
		}

		// A deep link passed as an extra is routed like any other URI, with a null extras bundle.
		if (intent.getStringExtra(NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT) != null) {
			handleUri(Uri.parse(intent.getStringExtra(NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT)), null)
		}

		// Set the correct class to go to when tracking tapped
		if (((application ?: throw NullPointerException("null cannot be cast to non-null type io.te2.refapp.RefApplication")
						.also {
							trace.stop()
						}) as RefApplication).isMultiVenue) {
			// Multi-venue apps send tracking notification taps to the venue picker activity,
			// single-venue apps to this activity.
			AppWearLynxManager.setTrackingNotificationActionClass(MultiVenueHomeActivity::class.java)
		} else {
			AppWearLynxManager.setTrackingNotificationActionClass(NavigationActivity::class.java)
		}
		// Registers this activity as the object the tracking manager asks for repository data,
		// such as the venue id for a resort GUID.
		AppWearLynxManager.dataRetriever = this
		trace.stop()
	}

    /**
     * Walking directions start from the user's position: without the location permission the
     * permission prompt is shown and the request is held back (true); otherwise false.
     */
    private fun showWalkingPoiPicker(): Boolean {
        // A granted fine location permission returns false straight away, so the caller runs its
        // action without a prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return false
        }
        showPermission()
        return true
    }

    /**
     * The map's sign-in tooltip opens the sign-in screen.
     */
    private fun signInToolTipClicked(context: Context) {
        // Starts the sign-in screen from the given context without NEW_TASK, so the caller must
        // pass an activity context, as the map event handler does.
        context.startActivity(Intent(context, SignInActivity::class.java))
    }

    private fun onChooseLocationEvent(activity: NavigationActivity, event: Event<*>?)  {
        // The unchecked cast trusts the event to carry a list; a null event, an already consumed
        // one or a null list starts nothing.
        val selectedLocation = event?.contentIfNotHandled as List<Any?>?
        selectedLocation?.run { ChooseLocationActivity.startForResult(activity, this) }
    }

    private fun onPostPreferencesEvent(context: Context, activity: NavigationActivity, model: UserPreferencesPluginViewModel, event: Event<Boolean?>?)  {
        // Reads the event once; only a true value shows the dialog, null and false do nothing.
        val postPreferencesDataError = event?.contentIfNotHandled

        if (postPreferencesDataError == true) AlertDialog.Builder(context, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
            .setMessage(activity.getString(R.string.post_preferences_error))
            .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, _ ->
                model.errorOnPostPreferencesDismissed()
                dialog.dismiss()
            }).create().show()
    }

    private fun showOrderHistoryCompletedDetailFragment(orderId: String) {
        // Slides in from the right and out to the right on pop; the toolbar info layout is made
        // visible and the venue title state set before the title is shown.
        val fragTransaction = supportFragmentManager.beginTransaction()
        fragTransaction.addToBackStack("OrderHistoryDetailFragment")
        fragTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
        fragTransaction.replace(R.id.container, OrderHistoryDetailFragment.newInstance(orderId))
        fragTransaction.commit()
        toolbarInfoLayout?.visibility = View.VISIBLE
        setupVenueTitle(7)
        toolbarDelegate?.showTitle(getString(R.string.order_history_detail), true)
    }

    private fun launchFoodAndBevActivity(order: OrderHistory) {
        // Reopens the food and beverage activity for the order, telling it whether the order is
        // still PENDING, which order it is and that the request comes from order history.
        val foodAndBevActivityIntent = Intent(this, FoodAndBevActivity::class.java)
        foodAndBevActivityIntent.putExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_BANNER_IS_PENDING,
            order.status == OrderHistory.OrderStatus.PENDING)
        foodAndBevActivityIntent.putExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_HISTORY_ORDER_ID,
            order.orderId)
        foodAndBevActivityIntent.putExtra(FoodAndBevActivity.FOOD_AND_BEV_COMING_FROM_ORDER_HISTORY,
            true)
        startActivity(foodAndBevActivityIntent)
    }

    override fun onStart() {
        super.onStart()
        (application as RefApplication).navigationListener = this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // pendingUri is null unless a FAST Track sign-in is in progress; a null value is stored as
        // is and restored as null.
        outState.putParcelable(ARG_URI_WITHOUT_JWT, pendingUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        pendingUri = savedInstanceState.getParcelable(ARG_URI_WITHOUT_JWT)
    }

    override fun onResume() {
        super.onResume()
        // The options menu is rebuilt on every resume, since the message action and map search
        // visibility may have changed while paused.
        invalidateOptionsMenu()
        // Both checks run on the main thread after every resume: anonymous theme-park users get a
        // check for a completed order, and a signed-in user returning from the food and beverage
        // custom tab gets one order history refresh, after which the flag is cleared.
        lifecycleScope.launch {
            if (BaseApplication.instance.defaultsModuleConfig.isThemePark) {
                if (!UserPreferencesRepository.isUserSignedIn()) {
                    foodAndBeverageViewModel.checkForOrderComplete()
                }
            }
            if (mCustomTabsFoodAndBevOpened && RemoteConfigRepository.isOrderHistoryEnabled()) {
                if (UserPreferencesRepository.isUserSignedIn()) {
                    //Set that Custom Tabs has been closed.
                    mCustomTabsFoodAndBevOpened = false
                    CommerceRepository.clearAndRefreshOrderHistoryData()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Walking directions start only when the location picker returned a POI id.
        if (requestCode == ChooseLocationActivity.REQUEST_CODE) {
            ChooseLocationActivity.onActivityResultGetSelectedPoiId(requestCode, resultCode, data)?.let {
                startActivity(WalkingDirectionsActivity.createIntent(applicationContext, it))
            }
        }

        // The FAST Track link is resumed only if sign-in succeeded; a cancelled sign-in leaves
        // pendingUri as it was. checkNotNull throws IllegalStateException if the link was never
        // stored.
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            val refApp = (application as? RefApplication)
            val signedIn = refApp?.authManager?.isUserSignedIn == true
            if (signedIn){
                checkNotNull(pendingUri) { "Uri not set before being accessed" }.run(::navigateToFastTrackUrl)
            }

        }

        // Results for request code 3001 hold the card entry outcome: the nonce and display text go
        // to the checkout view model, either may be null, and device data is forwarded only when
        // the drop-in result has some.
        if (requestCode == 3001) {
            val cardPaymentInfo = BrainTreeRepository.onActivityResult(resultCode, data)
            vqCheckoutViewModel?.selectedPaymentNonce =
                cardPaymentInfo?.paymentNonceString
            vqCheckoutViewModel?.selectedPaymentCardText =
                cardPaymentInfo?.displayString
            BrainTreeModule.onActivityResultGetDropInResultDeviceDataOrNull(
                requestCode,
                resultCode,
                data
            )?.let {
                vqCheckoutViewModel?.setDeviceData(it)
            }
        }
    }

    /**
     * Suspends until the season pass module instance exists and its venue data is retrieved, then
     * routes legacy pass selection to the season pass screen; onCreate's caller catches any
     * exception from either step.
     */
    private suspend fun setUpCedarFairPluginModules() {
        val seasonPassModule = SeasonPassModule.getInstanceAsync()
        seasonPassModule.retrieveVenueData()

        ticketsViewModel?.selectedLegacyPassesLiveData?.observe(this, Observer<Void> {
            showSeasonPass()
        })
    }

    override fun showSeasonPass() {
        // Slides the season pass activity in from the right and records the choice as a user
        // option without a title.
        startActivity(SeasonPassesActivity.newIntent(this))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        userOptionSelected("Season Passes", false, null)
    }

    override fun showFunPix() {
        // Opens the configured URL in a custom tab and records the option under the plugin title.
        displayChromeCustomTab(getString(R.string.funpix_url))
        userOptionSelected(getString(R.string.funpix_plugin_title), false, null)
    }

    override fun showRideReadyNotification(reservationId: String?, venueId: String?, poiId: String?, message: String?) {
        // May be called off the main thread, so all view work is posted with runOnUiThread.
        // Nothing shows when either id is null or empty. The snackbar attaches to the coordinator
        // layout, or failing that to the content view's first child, and a main-thread Handler
        // dismisses it after 10000 ms.
        runOnUiThread {
            // Only show the notification if the current venue and the passed in venue id are the same.
            if (selectedVenueId == venueId) {
                if (!poiId.isNullOrEmpty() && !reservationId.isNullOrEmpty()) {
                    var view: ViewGroup? = findViewById(R.id.navigation_coordinator_layout)
                    if (view == null) {
                        view = findViewById<ViewGroup?>(android.R.id.content)?.getChildAt(0) as? ViewGroup
                    }
                    view?.run {
                        val messageToShow = message ?: getString(R.string.virtual_queue_redeemable_reservation_value_label)
                        snackNotificationBar.show(
                            this,
                            messageToShow,
                            getString(R.string.virtual_queue_redeemable_reservation_value_label),
                            RideReadyAction(this@NavigationActivity, poiId, reservationId)
                        )

                        Handler().postDelayed({
                            snackNotificationBar.dismiss()
                        }, 10000 /* delay */)
                    }
                }
            }
        }
    }

    private fun showReservationExpiringSoonNotification(reservationId: String?, venueId: String?, poiId: String?, message: String?) {
        // Same flow as showRideReadyNotification, with the expiring-soon text as fallback message
        // and button, and an action built for the expiring reservation.
        runOnUiThread {
            // Only show the notification if the current venue and the passed in venue id are the same.
            if (selectedVenueId == venueId) {
                if (!poiId.isNullOrEmpty() && !reservationId.isNullOrEmpty()) {
                    var view: ViewGroup? = findViewById(R.id.navigation_coordinator_layout)
                    if (view == null) {
                        view = findViewById<ViewGroup?>(android.R.id.content)?.getChildAt(0) as? ViewGroup
                    }
                    view?.run {
                        snackNotificationBar.show(
                            this,
                            message ?: getString(R.string.virtual_queue_reservation_expriring_soon_notification_button),
                            getString(R.string.virtual_queue_reservation_expriring_soon_notification_button),
                            ReservationExpiringSoonAction(this@NavigationActivity, poiId, reservationId)
                        )

                        Handler().postDelayed({
                            snackNotificationBar.dismiss()
                        }, 10000 /* delay */)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Dismisses any visible sign-in prompt, then chooses by the fragment in the container.
        // Branch order matters: the later popBackStack() branch runs as a condition with side
        // effects, and only when nothing pops does the platform handle back. Every path except
        // HomeFragment refreshes the menu.
        if (signInPromptDelegate.isVisible())
            signInPromptDelegate.dismissSignInPrompt(this)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)

        when {
            fragment is HomeFragment -> {
                // From home the activity finishes; when this is the task's root in a multi-venue
                // app, the venue picker is started first so the user lands there instead of
                // leaving the app.
                if (isTaskRoot && BaseApplication.getInstance().isMultiVenue) {
                    startActivity(Intent(this, MultiVenueHomeActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                }

                finish()
                return
            }
            fragment is EventsModuleFragment -> {
                val eventsAppFragment = fragment as EventsModuleFragment
                // The events module consumes back first; when it declines, home is refreshed and
                // the stack popped. When it consumes, the app bar and toolbar return unless the
                // category list or the events search is still showing, in which case the toolbar
                // stays hidden.
                if (!eventsAppFragment.handleBackPressed()){
                    mHomeVenueViewModel.showHome()
                    popBackStack()
                }
                // Show the app bar and toolbar again unless the categories list or the events search is shown
                else if (!eventsAppFragment.isEventsCategoriesFragmentShown && events2ViewModel.isEventsSearchShown.not()) {
                    appBarLayout?.visibility = View.VISIBLE
                    toolbar?.visibility = View.VISIBLE
                    setSupportActionBar(toolbar)
                } else {
                    hideAppToolbarInActivity()
                }
            }
            fragment is EventsDetailsFragment -> {
                popBackStack()
                mHomeVenueViewModel.showHome()
            }
            fragment is OrderHistoryFragment -> {
                // A fragment that does not consume back is popped and the user module reopened.
                if (!fragment.handleBackPressed(this)){
                    popBackStack()
                    showUser()
                }
            }
            fragment is DiningFragment -> {
                // Dining, home web view and info screens pop back to home; dining and info first
                // get the chance to consume back themselves.
                if(!fragment.handleBackPress()) {
                    popBackStack()
                    showHome(true)
                }
            }
            fragment is HomeWebViewFragment -> {
                popBackStack()
                showHome(true)
            }
            fragment is InfoModuleFragment -> {
                if (!fragment.handleBackPress()) {
                    popBackStack()
                    showHome(true)
                }
            }
            fragment is NavHostFragment -> {
                // query nav host, see what it is showing and handle back press etc..
                val innerFragment = fragment.childFragmentManager.fragments.lastOrNull()
                val shouldResetVenue = when {
                    innerFragment is EditProfileFragment -> {
                        // Profile editing always counts as handled; the result of allowBackPress
                        // is not consulted here.
                        innerFragment.allowBackPress()
                        true
                    }
                    innerFragment is EditPreferenceFragment -> {
                        if (!innerFragment.handleBackPressed(this)) {
                            fragment.navController.popBackStack()
                        }
                        true
                    }
                    innerFragment is PreSignInFragment ||
                    innerFragment is AccountOverviewFragment -> {
                        showHome(true)
                        true
                    }
                    innerFragment is MapXFragment -> {
                        if (innerFragment.handleBack()) {
                            false
                        } else {
                            showHome(true)
                            true
                        }
                    }
                    // Pops the inner graph; when the graph has nothing left to pop, home is shown
                    // instead.
                    !fragment.navController.popBackStack() -> {
                        showHome(true)
                        true
                    }
                    else -> {
                        true
                    }
                }

                if (shouldResetVenue) {
                    setupVenueTitle(7)
                }
            }

            fragment is MessagesDetailFragment -> {
                // Pops synchronously so the fragment now in the container can be re-applied
                // through onAttachFragment; the live tracking screen also gets its title and
                // message action back.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStackImmediate()
                    val detachedFragment = supportFragmentManager.findFragmentById(R.id.container)
                    detachedFragment?.let {
                        onAttachFragment(detachedFragment)

                        if (AppWearLynxManager.isWearLynxFragment(detachedFragment)) {
                            showMessagesAction = true
                            toolbarDelegate?.showTitle(getString(R.string.nav_tile_trail_map), true)
                        }
                    }
                }
            }
            fragment is MessagesListFragment -> {
                // Same as the detail case, then home content is refreshed and, for multi-venue
                // apps, the venue title layout made visible.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStackImmediate()
                    val detachedFragment = supportFragmentManager.findFragmentById(R.id.container)
                    detachedFragment?.let {
                        onAttachFragment(detachedFragment)

                        if (AppWearLynxManager.isWearLynxFragment(detachedFragment)) {
                            showMessagesAction = true
                            toolbarDelegate?.showTitle(getString(R.string.nav_tile_trail_map), true)
                        }
                    }
                }
                mHomeVenueViewModel.showHome()
                if (BaseApplication.getInstance().isMultiVenue) {
                    venueTitleLayout?.visibility = View.VISIBLE
                }
            }
            fragment is EditPreferenceFragment -> {
                if (!fragment.handleBackPressed(this)) {
                    popBackStack()
                }
            }
            fragment is StoreFragment -> {
                // Store and checkout let the platform pop first; the store then shows home,
                // checkout clears its view model.
                super.onBackPressed()
                showHome(true)
            }
            fragment is VqCheckoutFragment -> {
                super.onBackPressed()
                vqCheckoutViewModel?.clear()
            }
            // The base class's popBackStack runs here as the branch condition. When it reports a
            // pop, the new top fragment's title is restored, while fragment still names the screen
            // that was on top before the pop.
            popBackStack() -> {
                val detachedFragment = supportFragmentManager.findFragmentById(R.id.container)
                when (detachedFragment) {
                    is EditPreferenceFragment -> {
                        if (fragment is MessagesListFragment) {
                            showMessagesAction = true
                            toolbarDelegate?.showTitle(getString(R.string.edit_user_preferences), true)
                        }
                    }
                    is OrderHistoryFragment -> {
                        showMessagesAction = true
                        toolbarDelegate?.showTitle(getString(R.string.order_history), true)
                    }
                    is OrderHistoryDetailFragment -> {
                        showMessagesAction = true
                        toolbarDelegate?.showTitle(getString(R.string.order_history_detail), true)
                    }
                    is ParkHoursFragment -> {
                        if (fragment is MessagesListFragment) {
                            showMessagesAction = true
                            toolbarDelegate?.showTitle(getString(R.string.park_hour_toolbar_title), true)
                        }
                    }
                    is LiftsTrailsMainFragment -> {
                        if (fragment is MessagesListFragment) {
                            showMessagesAction = true
                            toolbarDelegate?.showTitle(getString(R.string.home_lift_trails_title), true)
                        }
                    }
                    is HomeFragment -> {
                        mHomeVenueViewModel.showHome()
                    }
                }
            }
            else -> {
                // Nothing else handled back, so the platform pops the fragment back stack or
                // finishes the activity.
                super.onBackPressed()
            }
        }
        invalidateOptionsMenu()
    }

    override fun showBottomNavigation(shouldShowBottomNavigation: Boolean) {
        bottomNavigationView?.visibility = if (shouldShowBottomNavigation) View.VISIBLE else View.GONE
    }

    //region Car Finder
    override fun onSaveLocationClicked() {
        // Each car finder callback sends one Google Analytics event in category "Carfinder"; only
        // the action text differs.
        BaseApplication.getInstance()
                .googleAnalytics
                .sendGAEvent("Carfinder", "Save Location", null)
    }

    override fun onChangeLocationClicked() {
        BaseApplication.getInstance()
                .googleAnalytics
                .sendGAEvent("Carfinder", "Forget Saved Location", null)
    }

    override fun onLocationViewed() {
        BaseApplication.getInstance()
                .googleAnalytics
                .sendGAEvent("Carfinder", "View Saved Location", null)
    }

    override fun onDirectionsClicked() {
        BaseApplication.getInstance()
                .googleAnalytics
                .sendGAEvent("Carfinder", "Directions", null)
    }
    //endregion Car Finder

    //region Modules
    override fun setupModules() {
        // The base modules are set up first; setupHome then creates the HomeFragment and binds the
        // home view model.
        super.setupModules()
        setupHome()
    }
    //endregion

    override fun showCarFinder(activity: AppCompatActivity) {
        if (activity is BaseNavigationActivity) {
            // Only a BaseNavigationActivity can host the car finder; !! throws if the manager
            // returns no fragment.
            FragmentUtil.replaceFragment(activity, AppCarFinderManager.getCarFinderFragment()!!, 0, true)
            activity.userOptionSelected(activity.getString(R.string.ga_carfinder), true, activity.getString(R.string.car_finder))
        }
    }

    override fun updateVQEventsInfo(reservationId: String?, venueId: String?, poiId: String?) {
        // Refreshes every virtual queue state holder, but only for the selected venue; null ids
        // become empty strings in the config.
        if (selectedVenueId == venueId) {
            mapsModuleViewModel.getVirtualQueueState()
            poiModuleViewModel.getVirtualQueueState()
            virtualQueueManagementViewModel?.getReservationInfo(VQNotificationConfig(poiId
                    ?: "", reservationId ?: ""))
            mHomeVenueViewModel.getHomeVirtualQueueState(BaseApplication.getInstance().authManager)
        }
    }

    override fun showExpirationInAppMessage(venueId: String, reservationId: String, poiId: String, message: String) {
        // Like the ride-ready notification, but the button fetches the reservation info instead of
        // starting an action object, and the bar is dismissed after 10000 ms.
        runOnUiThread {
            if (selectedVenueId == venueId && poiId.isNotEmpty() && reservationId.isNotEmpty()) {
                val layout = findViewById<ViewGroup?>(R.id.navigation_coordinator_layout)
                        ?: findViewById<ViewGroup?>(android.R.id.content)?.getChildAt(0) as ViewGroup?
                layout?.let {
                    snackNotificationBar.show(it, message, getString(R.string.view_reservation)) {
                        virtualQueueManagementViewModel?.getReservationInfo(VQNotificationConfig(poiId, reservationId))
                    }
                    // Hide the message again after ten seconds
                    Handler().postDelayed({ snackNotificationBar.dismiss() }, 10000L)

                }
            }
        }
    }

    override fun resetUserModuleFragment() {
        showUser()
    }

/**
 * Builds the home screen, wiring the home view model's live data and tile clicks
 * to navigation, analytics and the home web views.
 */
    private fun setupHome() {
        // The observer restores home toolbar state every time the fragment starts, including after
        // returning from another screen; the home item is checked only when selectedMenuItemId
        // already points at home.
        homeFragment = HomeFragment.newInstance().apply {
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    showVenueSwitcher()
                    showMessagesAction = true
                    isMapSearchVisible = false
                    invalidateOptionsMenu()

                    bottomNavigationView?.let { bnv ->
                        val newItem = R.id.action_nav_home
                        bnv.visibility = View.VISIBLE
                        invalidateOptionsMenu()
                        if (selectedMenuItemId == newItem) {
                            bnv.menu.findItem(newItem).let {
                                if (it.isCheckable && !it.isChecked) {
                                    it.isChecked = true
                                }
                            }
                        }
                    }
                }
            })
        }
        // A selected event is passed to the events view model by id; null values are ignored.
        mHomeVenueViewModel.eventWrapperSelectedLiveData.observe(this) {
            it?.let { event ->
                events2ViewModel.setSelectedEventFromActivity(event.id)
            }
        }
        mHomeVenueViewModel.messageSelectedLiveData.observe(
            this,
            EventObserver { onMessageSelected(it) }
        )
        // Any non-null opening hours selection opens the opening hours screen.
        mHomeVenueViewModel.openingHoursSelectedLiveData.observe(this) {
            it?.let {
                onOpeningHoursSelected()
            }
        }
        // Only a true trigger opens lifts and trails; null and false are ignored, and the webcam
        // and weather tiles below follow the same rule.
        mHomeVenueViewModel.liftsTrailsSelectedLiveData.observe(this) { trigger ->
            trigger?.let {
                if (it) {
                    openLiftsTrailsFragment()
                }
            }
        }

        // Details and tile taps arrive on separate live data: the latest details are stored and
        // the tile opens them, so a tap before details arrive passes null to openHomeWebView,
        // which then loads no page.
        mHomeVenueViewModel.webCamDetailsLiveData.observe(this) {
            homeWebcamVenueDetail = it
        }

        mHomeVenueViewModel.webcamSelectedLiveData.observe(this) { trigger ->
            trigger?.let {
                if (it) {
                    openHomeWebView(homeWebcamVenueDetail)
                }
            }
        }

        mHomeVenueViewModel.weatherDetailsLiveData.observe(this) {
            homeWeatherVenueDetail = it
        }

        mHomeVenueViewModel.weatherSelectedLiveData.observe(this) { trigger ->
            trigger?.let {
                if (it) {
                    openHomeWebView(homeWeatherVenueDetail)
                }
            }
        }
        // From home, onBackPressed finishes this activity, and on a multi-venue root task it opens
        // the venue picker first.
        mHomeVenueViewModel.onAllVenuesTileClick.observe(this) {
            onBackPressed()
            optionClicked("All Destinations Tile")
        }
        mHomeVenueViewModel.onEventTileClick.observe(this) {
            showEvents()
            googleAnalytics.eventListPageViewed()
            optionClicked("Events and Activities Tile")
        }
        mHomeVenueViewModel.onDiningTileClick.observe(this) {
            showDining()
            optionClicked("Dining Locations Tile")
            // Besides the enhanced home option event, dining, wait times and store taps each send
            // a home navigation analytics item with the venue id and whether the user is inside
            // it.
            HomeNavigationAnalytics.sendHomeAnalyticsItem(this, HomeNavigationAnalytics.HomeNavigationAnalyticsItem.HomeDining, selectedVenueId, isUserInVenue, "")
        }
        mHomeVenueViewModel.onWaitTimesTileClick.observe(this) {
            showRideWaitTimes()
            optionClicked("Ride Wait Times Tile")
            HomeNavigationAnalytics.sendHomeAnalyticsItem(this, HomeNavigationAnalytics.HomeNavigationAnalyticsItem.HomeRWT, selectedVenueId, isUserInVenue, "")
        }
        mHomeVenueViewModel.onBuyTicketsTileClick.observe(this) {
            showCommerce(false)
            optionClicked("Buy Tickets and More Tile")
            HomeNavigationAnalytics.sendHomeAnalyticsItem(this, HomeNavigationAnalytics.HomeNavigationAnalyticsItem.HomeStore, selectedVenueId, isUserInVenue, "")
        }
        mHomeVenueViewModel.onHomeMapImageClick.observe(this) {
            showMaps()
        }
        mHomeVenueViewModel.onHomeDefaultCardClick.observe(this) {
            // The resort type picks the screen: ski resort opens info, theme park opens commerce,
            // anything else opens dining; the matching bottom navigation id is recorded after the
            // screen is shown.
            val id = if (BaseApplication.instance.defaultsModuleConfig.isSkiResort) {
                showInfo()
                R.id.action_nav_info
            } else if (BaseApplication.instance.defaultsModuleConfig.isThemePark) {
                showCommerce(false)
                R.id.action_nav_commerce
            } else {
                showDining()
                R.id.action_nav_dining
            }
            selectedMenuItemId = id
            optionClicked("Home Default Card Tapped")
        }
        mHomeVenueViewModel.onVenuInfoTileClick.observe(this) {
            selectedMenuItemId = R.id.action_nav_info
            // One venue id shows its info as a map category in list view instead of the info
            // module.
            if (selectedVenueId == "VRTP_AOS") {
                showMaps(null, true, INFO_CATEGORY)
            } else {
                showInfo()
            }
        }

        mHomeVenueViewModel.onLiveMapAndTrackingTileClick.observe(this) {
            // The live tracking auth check suspends, so it runs in lifecycleScope.
            lifecycleScope.launch {
                checkLiveTrackingAuth()
            }
        }

        mHomeVenueViewModel.onFodAndBevOrderBannerClick.observe(this) {
            // !! throws if the click carries no order.
            FoodAndBevActivity.startActivityFromBanner(this, it!!)
        }

        mHomeVenueViewModel.onHomeVirtualQueueClick.observe(this) {
            // The clicked label's string resource id identifies the action: sign-in restarts the
            // sign-in prompt, buy opens virtual queue purchase, reserve opens the map in list
            // view; any other id does nothing.
            when (it) {
                R.string.home_virtual_queue_sign_in_now -> {
                    lifecycleScope.launch {
                        restartSignInPrompt()
                    }
                }

                R.string.home_virtual_queue_reserve_now, R.string.home_virtual_queue_buy_now -> {
                    if (it == R.string.home_virtual_queue_buy_now) {
                        showVirtualQueueManagement(BuyConfig)
                    } else {
                        showMaps(null, true, null)
                    }
                }
            }
        }
        mHomeVenueViewModel.onHomeActiveVirtualQueueClick.observe(this) {
            // Active reservations and up-sell both open queue management: the active one with its
            // POI and reservation ids, the up-sell with only the POI id.
            showVirtualQueueManagement(FromHomeConfig(it.reservations.poiId, it.reservations.reservationId))
        }
        mHomeVenueViewModel.onHomeUpSellCTAClick.observe(this) {
            showVirtualQueueManagement(
                UpSellConfig(
                    null,
                    it.reservations.poiId
                )
            )
        }
        mHomeVenueViewModel.onHomeAddTicketsCTAClick.observe(this, EventObserver {
            // Opens manual ticket entry and checks the user tab so the bottom navigation matches
            // the new screen.
            goToAddTicketManual()
            bottomNavigationView?.menu?.findItem(R.id.action_nav_user)?.let {
                if (it.isCheckable && !it.isChecked) {
                    it.isChecked = true
                }
            }
        })
        mHomeVenueViewModel.showVirtualQueueBadgeLiveData.observe(this, EventObserver {
            // The queue badge uses position 0, like every other queue badge removal in this class.
            bottomNavigationView?.let { view ->
                if (it) {
                    BottomNavigationQueueBadge.showBadge(view, this, resources)
                } else {
                    BottomNavigationQueueBadge.removeBadge(view, 0)
                }
            }
        })
        mHomeVenueViewModel.onFoodAndBevHomeCardClick.observe(this) {
            onSetupHomeResult(it)
        }
    }

    private fun optionClicked(message: String) {
        BaseApplication.instance.googleAnalytics.onEnhancedHPOptionClicked(message)
    }

    // Opens the food and beverage store when a base URL is configured, otherwise the menu picker.
    private fun onSetupHomeResult(v: Void?) {
        // The URL is read from remote config on each tap; an empty value means no store URL is
        // configured.
        val foodAndBevStoreBaseUrl = RemoteConfigRepository.getFoodAndBevStoreBaseURL()
        if (foodAndBevStoreBaseUrl.isNotEmpty()) {
            continueToFoodAndBevChromeCustomTab(foodAndBevStoreBaseUrl, RemoteConfigRepository.isFoodAndBevUserSignInRequired())
        } else {
            val fragment = ChooseMenuFragment.newInstance()
            supportFragmentManager.beginTransaction().run {
                addToBackStack(ChooseMenuFragment::class.java.name)
                setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.slide_out_right)
                replace(R.id.container, fragment)
                commit()
            }
        }
    }

    private fun loadUserPreferencesVenueData() {
        // Removes the preferences badge at once, then, for signed-in users only, asks the plugin
        // view model to check entitlements and absent preference answers; an exception there is
        // logged and not rethrown.
        bottomNavigationView?.let { BottomNavigationBadgeView.removeBadge(it, 3) }
        launch {
            try {
                Log.d(
                    NavigationActivity::class.java.simpleName,
                    "user preferences successfully loaded"
                )

                if (BaseApplication.getInstance().authManager.isUserSignedIn) {
                    userPreferencesPluginViewModel.checkForEntitlements()
                    userPreferencesPluginViewModel.checkMissingPreferences()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(
                    NavigationActivity::class.java.simpleName,
                    "user preferences failed to load"
                )
            }
        }
    }

    private fun setUpViewModelObservers() {
        // Registers every view model observer in one pass; the identity and ticketing groups
        // attach only when their config flag is on.
        baseNavigationActivityViewModel?.inAppNotificationLiveData?.observe(
            this,
            { data ->
                data?.let { notification ->
                    val messagesModuleFragment =
                        supportFragmentManager.findFragmentByTag(MessagesListFragment::class.java.name)

                    // A messages list added under its class name as tag suppresses the in-app
                    // notification bar, and the badge counter is then not updated either.
                    if (messagesModuleFragment != null && messagesModuleFragment.isAdded) {
                        // we are in messages you fragment, no need for alert
                        return@observe
                    }

                    notification.run {
                        // The bar attaches to the coordinator layout, or to the first child of the
                        // content view when that layout is absent; no view means no bar.
                        val coordinatorView =
                            findViewById<ViewGroup>(R.id.navigation_coordinator_layout)
                                ?: (findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as ViewGroup?)
                        coordinatorView?.run {
                            val notificationBar = NotificationBar()
                            notificationBar.showSnackBar(
                                this,
                                notification,
                                this@NavigationActivity,
                                OpenMessageFromNotificationBar(notificationBar, notification, this@NavigationActivity)
                            )
                        }

                        updateBadgeCounter()
                    }
                }
            }
        )

        if (BaseApplication.getInstance().defaultsModuleConfig.isIdentityEnabled) {
            observeUserViewModel()
        }
        // ViewModelProviders returns the same activity-scoped instance as in onCreate, so both
        // assignments hold one view model.
        if (RemoteConfigRepository.isTicketingEnabled()) {
            val ticketsViewModel =
                ViewModelProviders.of(this)[TicketsViewModel::class.java]
            observeTicketsViewModel(ticketsViewModel)
            mTicketsViewModel = ticketsViewModel
        }
        observePoiViewModel()
        observeMapsModuleViewModel()
        observeVenueOpeningTimes()
        observeCommerceViewModels()
        observeEvents2ViewModel()
        observeFoodAndBevOrderComplete()
        observeFastTrackViewModel()

    }

    private fun observeTicketsViewModel(ticketsViewModel: TicketsViewModel) {
        // The helper attaches shared ticket observers; its callbacks open the user module and
        // manual ticket entry.
        TicketsViewModelObservers(this, ticketsViewModel,
            { this.showUser() },
            { goToAddTicketManual(it) }, null
        )

        // The pair holds success first and an optional confirmation text second. Success stores
        // the text, opens the user module and, for one client, asks for a rating; failure clears
        // any pending text. Both outcomes send an analytics event.
        ticketsViewModel.addTicketResponseLiveData.observe(this) { addTicketStatusData ->
            if (addTicketStatusData.first) { // isSuccess
                sendGAEvent("Me - Add Ticket", "Add Ticket Success", null)
                addTicketStatusData.second?.let {
                    showAddTicketSnackBar = it
                }
                showUser()
                if(FlavorManager.isTargetClient(FlavorManager.Client.VRTP))
                    askForReview()
            } else {
                showAddTicketSnackBar = ""
                sendGAEvent("Me - Add Ticket", "Add Ticket Failure", null)
            }
        }

        // !! throws if a null ticket is emitted; the analytics label is "View " followed by the
        // product display name, and a null name is written as "null".
        ticketsViewModel.selectedTicketLiveData.observe(this) { selectedTicket ->
            TicketPagerFragment.attachFragment(
                supportFragmentManager,
                R.id.container
            )
            sendGAEvent("Me - My Tickets", "View " + selectedTicket!!.productDetails?.displayName, null)
            }
        ticketsViewModel.selectedShopTicketsLiveData.observe(this) {
            showCommerce(false)
            sendGAEvent("Me - My Tickets", "Shop Tickets", null)
        }
        ticketsViewModel.selectedDontSeeTicketsLiveData.observe(this) {
            TooltipDontSeeTicketHelpFragment().show(
                supportFragmentManager,
                TooltipDontSeeTicketHelpFragment::class.java.simpleName
            )
            sendGAEvent("Me - Don't See Tickets", "Open", null)
        }
        ticketsViewModel.selectedAddTicketsLiveData.observe(this) {
            addScanTicketFragment()
            sendGAEvent("Me - Don't See Tickets", "Add Ticket", null)
        }
        ticketsViewModel.takePhotoClickedLiveData.observe(this, EventObserver {
            showTakePhotoOrChoosePhoto(true, it)
        })

        ticketsViewModel.choosePhotoClickedLiveData.observe(this, EventObserver {
            showTakePhotoOrChoosePhoto(false, it)
        })

        ticketsViewModel.dismissTakePhotoFragmentLiveData.observe(this, EventObserver {
            // Closing the photo screen goes through onBackPressed so the same back-stack handling
            // runs as for a user back press.
            onBackPressed()
        })

        ticketsViewModel.previewPhotoShownLiveData.observe(this, EventObserver {
            // The preview sets its title and then hides the bottom navigation.
            showTitleWithColor(getString(R.string.ticket_preview_photo), true, colorPrimary)
            bottomNavigationView?.visibility = View.GONE
        })

        ticketsViewModel.passPhotoEventLiveData.observe(this) {
            sendGAEvent(category = it.eventCategory, action = it.eventAction.actionName, label = it.eventLabel)
        }
    }

    private fun observeMapsModuleViewModel() {
        // Map navigation events go to onMapsModuleNavigationEvent, screen names to Firebase
        // Analytics, location checks to locationCheck and queue badge changes to the bottom
        // navigation.
        mapsModuleViewModel.run {
            mapsModuleNavigationEventLiveData.observe(this@NavigationActivity) { event ->
                onMapsModuleNavigationEvent(event)
            }

            screenFirebaseAnalyticsEventLiveData.observe(this@NavigationActivity, EventObserver {
                firebaseAnalytics.setCurrentScreen(this@NavigationActivity, it, null)
            })

            locationCheckRequestedLiveData.observe(this@NavigationActivity, EventObserver {
                locationCheck(this@NavigationActivity, it)
            })

            showVirtualQueueBadgeLiveData.observe(this@NavigationActivity, EventObserver { showBadge ->
                bottomNavigationView?.apply {
                    if (showBadge) {
                        BottomNavigationQueueBadge.showBadge(this, this@NavigationActivity, this@NavigationActivity.resources)
                    } else {
                        BottomNavigationQueueBadge.removeBadge(this, 0)
                    }
                }
            })
        }
    }

    private fun onMapsModuleNavigationEvent(mapsModuleNavigationEvent: MapsModuleNavigationEvent) {
        when (mapsModuleNavigationEvent) {
            MapsModuleNavigationEvent.OnGoToAccountSelected -> showUser()
            is MapsModuleNavigationEvent.OnFastTrackSelected -> handleOnFastTrackSelected(
                mapsModuleNavigationEvent.rideId
            )

            is MapsModuleNavigationEvent.OnVirtualQueueReserveClicked -> {
                // Payloads are read through contentIfNotHandled; a null result skips the action.
                mapsModuleNavigationEvent.event.contentIfNotHandled?.let {
                    showVirtualQueueManagement(it)
                }
            }

            is MapsModuleNavigationEvent.OnPoiItemSelected -> {
                mapsModuleNavigationEvent.event.contentIfNotHandled?.let {
                    showPoiDetailFragment(
                        poi = it.first,
                        showSlideTransition = false,
                        isParkSystemOpen = it.second
                    )
                }
            }

            is MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked -> {
                mapsModuleNavigationEvent.event.contentIfNotHandled?.let {
                    // The analytics call is made only when both strings are non-empty.
                    if (it.first.isNotEmpty() && it.second.isNotEmpty()) {
                        googleAnalytics.reportPoiAssociatedEvents(it.first, it.second)
                    }
                }
            }

            is MapsModuleNavigationEvent.OnPoiAssociatedEventClicked -> {
                mapsModuleNavigationEvent.event.contentIfNotHandled?.let {
                    BaseApplication.instance.showEventDetail(this, it)
                }
            }

            is MapsModuleNavigationEvent.ShouldShowBottomNavigation -> {
                bottomNavigationView?.visibility = if (!mapsModuleNavigationEvent.shouldShow) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            is MapsModuleNavigationEvent.OnVirtualQueueWaitTimeToolTipClicked -> {
                VirtualQueueWaitTimeToolTipDialogFragment.newInstance().show(
                    supportFragmentManager,
                    "VirtualQueueWaitTimeToolTipDialogFragment"
                )
            }

            is MapsModuleNavigationEvent.OnVirtualQueueActivateToolTipClicked -> {
                // The completion callback refetches the user's at-venue queue state in
                // lifecycleScope when a context is given.
                virtualQueueActivateToolTipDialogFragment =
                    VirtualQueueActivateTooltipFragment.newInstance(
                        dto = mapsModuleNavigationEvent.activateSessionModalDTO,
                        onActivationComplete = { context ->
                            context?.let { lifecycleScope.launch { QSmartModule.fetchUserAtVenueState(context) } }
                        }
                    )
                if (virtualQueueActivateToolTipDialogFragment?.isVisible == true) return
                virtualQueueActivateToolTipDialogFragment?.show(
                    supportFragmentManager,
                    "VirtualQueueActivateTooltipFragment"
                )
            }

            is MapsModuleNavigationEvent.OnVirtualQueueCancelToolTipClicked -> {
                basicModalFragment = BasicModalFragment.newInstance(mapsModuleNavigationEvent.basicModalDTO)
                if (basicModalFragment?.isVisible == true) return
                basicModalFragment?.show(
                    supportFragmentManager,
                    "VirtualQueueCancelTooltipFragment"
                )
            }

            is MapsModuleNavigationEvent.OnSingInToolTipClicked ->
                lifecycleScope.launch {
                    this@NavigationActivity.signInToolTipClicked(context = this@NavigationActivity)
                }
        }
    }

    // region VirtualQueue
    internal suspend fun handleVirtualQueueActivation(
        entitlementsIdsToActivate: List<ActivateSessionModalDTO>,
        onActivatedSuccessfully: () -> Unit
    ) {
        // Suspends for the activation call. The tooltip is dismissed whatever the outcome; success
        // runs the callback, while partial or failed activation shows a dialog whose button also
        // resets the messages link-pressed flag.
        val status = QSmartModule.activateVirtualQueue(
            entitlementsIdsToActivate, QSmartModule.venueId
        )
        virtualQueueActivateToolTipDialogFragment?.dismiss()

        when (status) {
            SuccessfulActivation -> {
                onActivatedSuccessfully()
            }

            PartialActivation -> AlertDialog.Builder(this)
                .setMessage(getString(R.string.virtual_queue_partially_activated_error_message))
                .setPositiveButton(getString(R.string.dismiss)) { dialog, _ ->
                    messagesViewModel.setLinkPressed(false)
                    dialog.dismiss()
                }
                .show()

            FailedActivation -> AlertDialog.Builder(this)
                .setMessage(getString(R.string.error_loading_messages_failure))
                .setPositiveButton(getString(R.string.dismiss)) { dialog, _ ->
                    messagesViewModel.setLinkPressed(false)
                    dialog.dismiss()
                }
                .show()
        }
    }
    // endregion

    private fun handleOnFastTrackSelected(rideId: String) {
        // Nothing to do until QSmart is initialized
        if (!QSmartModule.isInitialized) {
            return
        }

        // Example: for ride 42 the venue's FAST Track URL gets scheme https and the fragment
        // rides/42, ending in #rides/42; the session token is added later by
        // navigateToFastTrackUrl.
        val fastTrackWithRideURL = Uri.parse(QSmartModule.getFastTrackUrl(selectedVenueId))
            .buildUpon()
            .scheme("https")
            .encodedFragment("rides/$rideId")
            .build()
        val authManager = (application as? RefApplication)?.authManager

        if (authManager?.isUserSignedIn == true) {
            navigateToFastTrackUrl(fastTrackWithRideURL)
        } else {
            // Stored so onActivityResult can finish opening the link after sign-in; it is also
            // kept through recreation via the saved instance state.
            pendingUri = fastTrackWithRideURL
            val signInIntent = Intent(this, SignInActivity::class.java)
            signInIntent.putExtra(
                SignInFragment2.ARG_SIGN_IN_TITLE,
                getString(R.string.fast_track_sign_in_title)
            )
            startActivityForResult(signInIntent, SIGN_IN_REQUEST_CODE)
        }
    }

    /**
     * Appends the signed-in user's access token as a query parameter and opens the FAST Track URL.
     *
     * @param urlWithoutJWT the FAST Track URL without the JWT attached as a query parameter
     */
    private fun navigateToFastTrackUrl(urlWithoutJWT: Uri) {
        val authManager = (application as BaseApplication).authManager
        if (authManager.isUserSignedIn) {
            val url = urlWithoutJWT.buildUpon()
                .appendQueryParameter("te2_session", authManager.fetchCachedAccessToken())
                .build()
                .toString()
            displayChromeCustomTab(url = url)
        } else {
            // A signed-out call opens nothing: the exception is only created and its stack trace
            // printed, never thrown.
            IllegalStateException("navigateToFastTrackUrl called without being signed in!").printStackTrace()
        }
    }

    private fun observeCommerceViewModels() {
        // A null filter value is not reported.
        diningFragmentViewModel.onDiningFilterApplied.observe(this) {
            if (it != null) {
                BaseApplication.instance.googleAnalytics.diningFilterApplied(it)
            }
        }
        diningFragmentViewModel.reportFoodAndBevClosedTooltipShown.observe(this) {
            // Analytics fire only when the event still yields content.
            if (it?.contentIfNotHandled != null) {
                BaseApplication.instance.googleAnalytics.reportFoodAndBevClosedTooltipShown()
            }
        }
        diningFragmentViewModel.reportFoodAndBevDiningListClicked.observe(this) {
            if(it?.contentIfNotHandled != null) {
                BaseApplication.instance.googleAnalytics.reportFoodAndBevDiningListOrderClicked()
            }
        }
        storeViewModel.poiMenuChooseFragmentOpenedLiveData.observe(this) {
            if (it?.contentIfNotHandled != null) {
                toolbarDelegate?.showTitle(
                    title = resources.getString(
                        R.string.food_and_bev_dining_list_order_string
                    ),
                    showBack = true
                )
            }
        }
        storeViewModel.productLoginRequiredLiveData.observe(
            this,
            EventObserver {
                // Products needing sign-in open the sign-in screen with the FAST Track title,
                // without waiting for a result.
                val signInIntent = Intent(this, SignInActivity::class.java)
                signInIntent.putExtra(
                    SignInFragment2.ARG_SIGN_IN_TITLE,
                    getString(R.string.fast_track_sign_in_title)
                )
                startActivity(signInIntent)
            }
        )
        storeViewModel.openProductInBrowserLiveData.observe(
            this, EventObserver { commerceProduct ->
                val link = if (commerceProduct.purchaseLink.contains("te2_session=")) {
                    commerceProduct.purchaseLink.replace(
                        oldValue = "te2_session=",
                        newValue = "te2_session=" + BaseApplication.instance.authToken,
                        ignoreCase = false
                    )
                } else {
                    commerceProduct.purchaseLink
                }
                BaseApplication.instance.googleAnalytics.onProductSelected(product = commerceProduct)
                displayChromeCustomTab(url = link)
            }
        )
    }

    private fun observeEvents2ViewModel() {
            events2ViewModel.apply {

                // The filter index is read with peekContent, so the value is reported without
                // being consumed, and each index also sends a home navigation analytics item.
                onEventFilterSelectedLiveData.observe(this@NavigationActivity) { event ->

                    // Filter index: 0 = today, 1 = trending, 2 = day selection
                    when (event?.peekContent()) {
                        0 -> {
                            BaseApplication.getInstance().googleAnalytics.eventsFilterApplied("Today")
                            HomeNavigationAnalytics.sendHomeAnalyticsItem(this@NavigationActivity,
                                    HomeNavigationAnalytics.HomeNavigationAnalyticsItem.EventList, selectedVenueId, isUserInVenue(), "")

                        }
                        1 -> {
                            BaseApplication.getInstance().googleAnalytics.eventsFilterApplied("Trending")
                            HomeNavigationAnalytics.sendHomeAnalyticsItem(this@NavigationActivity,
                                    HomeNavigationAnalytics.HomeNavigationAnalyticsItem.EventListTrending, selectedVenueId, isUserInVenue(), "")
                        }

                        2 -> {
                            BaseApplication.getInstance().googleAnalytics.eventsFilterApplied("Day Selection")
                            HomeNavigationAnalytics.sendHomeAnalyticsItem(this@NavigationActivity,
                                    HomeNavigationAnalytics.HomeNavigationAnalyticsItem.EventCal, selectedVenueId, isUserInVenue(), "")
                        }
                    }
                }

                reportEventItemClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.todayEventTapped(it)

                    }
                }

                reportSelectedDateEventItemClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.selectedDateEventTapped(it)

                    }
                }

                reportNoEventsForSelectedDateLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.selectedDateNoEventToShow(it)

                    }
                }

                reportSelectedDateLoadingFailedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.selectedDateLoadingFailed(it)

                    }
                }

                reportNoEventsForTodayLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        if (it)
                            googleAnalytics.todayNoEventToShow()

                    }
                }

                onReportTrendingEventItemClicked.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.trendingEventTapped(it)

                    }
                }

                onReportNoTrendingEventsShown.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        if (it)
                            googleAnalytics.trendingEventsNotShown()

                    }
                }


                // The selected date is reported as two-digit month and day and four-digit year,
                // formatted with Locale.US.
                selectedCalendarDate.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {

                         googleAnalytics.calendarSelectedDate(SimpleDateFormat("MM/dd/yyyy", Locale.US).format(it))

                     }
                }

                onEventSelectedLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let{
                        hideAppToolbarInActivity()
                    }

                }

                onSelectedDateEventSelectedLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {
                        hideAppToolbarInActivity()
                    }
                }

                // Selecting an event from another screen opens the events screen for it and hides
                // the app toolbar.
                onEventSelectedFromActivityLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let{
                        showEvents(it)
                        hideAppToolbarInActivity()
                    }
                }

                onEventDetailsPageViewedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{
                        BaseApplication.getInstance().googleAnalytics.eventDetailsPageViewed(it.title)
                    }

                }

                onFeaturedEventTappedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{
                        BaseApplication.getInstance().googleAnalytics.featuredEventTapped(it)
                    }
                }

                isFeaturedEventShownLiveData().observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{
                        BaseApplication.getInstance().googleAnalytics.isFeatureEventPresent(it)
                    }
                }

                onMultipleLocationDetailsShowPrompt.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.multiLocationDetailShowPrompt(it)
                    }
                }

                onMultipleLocationDetails.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.multiLocationDetails(it)
                    }
                }

                onLocationDetails.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.locationDetails(it)
                    }
                }

                reportLocationDirectionTapped.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.locationDirections(it)
                    }
                }

                reportMultipleLocationDirectionsTapped.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.multipleLocationDirections(it)
                    }
                }

                showPoiDetail.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        showPoiDetailFragment(it, false)
                    }
                }

                onCTAClicked.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {cs->

                        val title = cs.title

                        // A CTA is reported and opened only when it has a call to action with a
                        // link; the label may be null.
                        cs.callToAction?.let { cta ->

                            val url = cta.link

                            url?.let { urlToOpen ->

                                val label = cta.label

                                googleAnalytics.eventCTATapped(title, label)
                                showCustomTab(urlToOpen)
                            }
                        }
                    }
                }

                onSearchPressedLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {

                        hideAppToolbarInActivity()
                        googleAnalytics.eventsSearchTapped()

                    }
                }

                reportEventCategoryClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {category ->

                        googleAnalytics.eventCategoryClicked(category)
                        appBarLayout?.visibility = View.VISIBLE
                    }
                }

                reportNoEventCategoryDataLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {

                        googleAnalytics.eventCategoryNoData()

                    }
                }

                categoryEventsListFragmentShowTitleLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {

                        toolbarDelegate?.showTitle(it, true)

                    }
                }


                reportEventSearchClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {

                        googleAnalytics.eventSearchClicked(it)

                    }
                }

                reportNoEventSearchDataLiveData.observe(this@NavigationActivity) { event ->
                    observeEventsSearchNoData(event)
                }

                reportClearSearchResultDataLiveData.observe(this@NavigationActivity) { event ->
                    observeEventsClearSearch(event)
                }

                reportSearchQueryLiveData.observe(this@NavigationActivity) { event ->
                    // The events list reports the length of the typed query.
                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.eventSearchQueryTyped(it.toString())
                    }
                }

                showPoiWalkingPathLiveData.observe(this@NavigationActivity){ event ->
                    observeEventsWalkingDirections(event)
                }

                showPoiPickerLiveData.observe(this@NavigationActivity) { event ->
                    onChooseLocationEvent(this@NavigationActivity, event)
                }

                onAddToCalendarTapped.observe(this@NavigationActivity) {

                        googleAnalytics.eventAddToCalendarTapped()
                }

                onAddToCalendarError.observe(this@NavigationActivity) {

                        // The dialog's allow button opens this app's system settings page, using a
                        // package:<packageName> URI, where the calendar permission can be granted.
                        AlertDialog.Builder(this@NavigationActivity)
                                .setTitle(com.renvodex.te2.ui.R.string.calendar_permission_required_title)
                                .setMessage(com.renvodex.te2.ui.R.string.calendar_permission_required_message)
                                .setCancelable(true)
                                .setPositiveButton(com.renvodex.te2.ui.R.string.onboarding_allow) { _, _ ->

                                    Intent().apply {
                                        action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        data = Uri.parse("package:$packageName")
                                        startActivity(this)
                                    }

                                }.setNegativeButton(com.renvodex.te2.ui.R.string.general_le_cancel, { dialog, _ -> dialog.dismiss() }).show()
                }
           }
    }

// Wires view model live data to analytics events, the opening hours and order banners,
// and walking directions.
    private fun observeEventsSearchNoData(it: Event<Unit>?) {
        it?.getContentIfNotHandled()?.let {
            googleAnalytics.eventSearchNoData()
        }
    }

    private fun observeEventsClearSearch(it: Event<Unit>?) {
        it?.getContentIfNotHandled()?.let {
            googleAnalytics.eventClearSearch()
        }
    }

    private fun observeEventsSearchQueryTyped(it: Event<String>?) {
        it?.getContentIfNotHandled()?.let {
            googleAnalytics.eventSearchQueryTyped(it)
        }
    }

    private fun observeEventsWalkingDirections(it: Event<Poi>?) {
        // Walking directions start only for a POI that has an id.
        it?.getContentIfNotHandled()?.let {
            it.id?.let { poiId ->
                startActivity(WalkingDirectionsActivity.createIntent(applicationContext, poiId = poiId))
            }
        }
    }

    private fun observeEventsAddToCalendarTapped(unit: Unit) {
        googleAnalytics.eventAddToCalendarTapped()
    }

    private fun observeEventsAddToCalendarError(it: String?) {
        it?.let {
            googleAnalytics.eventAddToCalendarError(it)
        }
    }

    private fun observeVenueOpeningTimes() {
        // Opening hours from the hours view model go to the home view model; nothing is observed
        // while the hours view model is null.
        hoursViewModel?.parkHoursDataLiveData?.observe(this) {
            setOpeningHours(it)
        }
    }

    fun setOpeningHours(openingHours: Response<DayHours>) {
        // These three methods forward to the home view model, which owns the opening hours and
        // order banner state.
        mHomeVenueViewModel.setOpeningHours(openingHours)
    }

    fun setOrderCompleteBanner(isPending: Boolean, orderId: String, poiName: String) {
        mHomeVenueViewModel.setOrderCompleteBanner(isPending, orderId, poiName)
    }

    fun dismissOrderCompleteBanner() {
        mHomeVenueViewModel.dismissOrderCompleteBanner()
    }

    private fun observeFoodAndBevOrderComplete() {
        foodAndBeverageViewModel.orderCompleteLiveData.observe(this, EventObserver {
            val orderId = it.orderId
            val isPending = it.isPending
            val poiMenuName = it.poiMenuName
            // The banner appears only when order id, pending flag and menu name are all present.
            if (orderId != null && isPending != null && poiMenuName != null) {
                setOrderCompleteBanner(isPending, orderId, poiMenuName)
            }
        })

        CommerceRepository.dismissOrderCompleteLiveData.observe(this, EventObserver {
            if (it) {
                dismissOrderCompleteBanner()
            }
        })
    }

    private fun observePoiViewModel() {
        // Each gating prompt is reported as a "Feature Gating" event labelled with the emitted
        // value.
        poiModuleViewModel.locationServicesPromptShownLiveData.observe(this) {
            sendGAEvent(category = "Feature Gating", action = "RWT Location Services Disabled Prompt Shown", label = it)
        }
        poiModuleViewModel.outOfVenuePromptLiveData.observe(this) {
            sendGAEvent(category = "Feature Gating", action = "RWT Out of Venue Prompt Shown", label = it)
        }
        poiModuleViewModel.anonymousUserPromptShownLiveData.observe(this) {
            sendGAEvent(category = "Feature Gating", action = "RWT Anonymous User Prompt Shown", label = it)
        }
        poiModuleViewModel.poiMenuTapLiveData.observe(this) {
            // Menu taps open the menu in this activity's main-thread coroutine scope.
            it?.let { itPoiMenu ->
                launch {
                    showPoiMenuInFoodAndBev(itPoiMenu)
                }
            }
        }
        poiModuleViewModel.screenFirebaseAnalyticsEventLiveData.observe(this, EventObserver {
            firebaseAnalytics.setCurrentScreen(this, it, null)
        })
        poiModuleViewModel.poiMenuLiveData.observe(this) {
            // A present menu whose pair flag is false is turned into a tap, but only when food and
            // beverage is enabled.
            if (CoreModule.isFoodAndBeverageEnabled() && it?.first != null && it.second == false) {
                poiModuleViewModel.poiMenuTap(it.first!!)
            }
        }
    }

    private fun observeUserViewModel() {
        // Local helper so every sign-in analytics event shares category "Sign In" and no label.
        fun sendSignInEvent(message: String) {
            sendGAEvent(category = "Sign In", action = message, label = null)
        }

        userModuleViewModel.run {
            this.dismissSignInNotificationLiveData.observe(this@NavigationActivity) {
                sendSignInEvent("Dismiss Notification")
            }
            this.displaySignInNotificationLiveData.observe(this@NavigationActivity) {
                sendSignInEvent("Display Sign In Notification")
            }
            this.signUpSuccessLiveData.observe(this@NavigationActivity) {
                sendSignInEvent("Sign Up Success")
                loadUserPreferencesVenueData()
            }
            // A false emission is ignored; on true the fee load and the preference checks start as
            // separate coroutines.
            this.signInSuccessLiveData.observe(this@NavigationActivity) { userIsSignedIn ->
                if (userIsSignedIn) {
                    sendSignInEvent("Sign In Success")
                    lifecycle.coroutineScope.launch {
                        userPreferencesRepository.loadFee(this@NavigationActivity)
                    }
                    loadUserPreferencesVenueData()
                }
            }
            this.signOutLiveData.observe(this@NavigationActivity, EventObserver {
                /*
                    QSmart
                    - Clear the cached user data before anything else
                    - Notify QSmart of the user's signed out state
                */
                UserPreferencesRepository.clearCache()
                QSmartModule.notifyUserIsSignedOut()
                // After QSmart is told, queue timers, checkout, cached reservations, the queue
                // badge and saved tracking user info are reset.
                virtualQueueManagementViewModel?.cancelExpiringSoonCountdown()
                vqCheckoutViewModel?.clear()

                // Clear reservation cache
                mapsModuleViewModel.clearReservation()

                bottomNavigationView?.let {
                    BottomNavigationQueueBadge.removeBadge(it, 0)
                }
                //Removing saved User Info for Sign Out
                AppWearLynxManager.clearUserInfoOnLogOut()
            })
        }
        launch {
        }
    }

/**
 * Main navigation host that turns fast-track and virtual queue view model events into dialogs,
 * fragment transactions and local notifications.
 */
    // Attaches the observers of the fast-track and virtual queue view models.
    private fun observeFastTrackViewModel() {

        fastTrackPluginViewModel?.fastTrackHelpToolTipClickedLiveData?.observe(this, EventObserver {
            // The module config flag picks the validation variant or the plain help tooltip; both
            // are shown under the same tag.
            val venueId: String = selectedVenueId
            if (QSmartModule.moduleConfig?.isFastTrackTicketValidation == true)
                FastTrackValidationToolTipDialogFragment.newInstance(venueId).show(supportFragmentManager, "FastTrackHelpToolTipDialogFragment")
            else
                FastTrackHelpToolTipDialogFragment.newInstance().show(supportFragmentManager, "FastTrackHelpToolTipDialogFragment")
        })
        fastTrackPluginViewModel?.shopFastTrackLiveData?.observe(this, EventObserver {
            showVirtualQueueManagement(BuyConfig)
        })

        fastTrackPluginViewModel?.validateTicketLiveData?.observe(this, EventObserver {
            // The logo change is posted to the main looper, so it runs after this observer returns
            // and the transaction below is scheduled.
            Handler().post {
                showLogo(true)
            }
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .addToBackStack("ValidateTicketFragment")
                    .replace(R.id.container, ValidateTicketFragment())
                    .commit()
        })

        fastTrackPluginViewModel?.onEntitlementClickedLiveData?.observe(this, EventObserver {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .addToBackStack("EntitlementDetailFragment")
                    .replace(R.id.container, EntitlementDetailFragment.newInstance(it))
                    .commit()
        })
        fastTrackPluginViewModel?.onActiveSessionClickedLiveData?.observe(this, EventObserver {
            // Session clicks open the entitlement detail with argument 0 instead of the clicked
            // value.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .addToBackStack("EntitlementDetailFragment")
                    .replace(R.id.container, EntitlementDetailFragment.newInstance(0))
                    .commit()
        })
        fastTrackPluginViewModel?.entitlementsPassesLiveData?.observe(this, Observer {
            // Runs in GlobalScope on the main dispatcher, outside the activity's lifecycle.
            // Example: venues A with map URL and B without give {A: url, B: null}; passes for A, B
            // and C give planMap true, false, false, and passes without a venue id are dropped.
            GlobalScope.launch(Dispatchers.Main) {
                val venueIds = (venueRepository?.getVenueList() ?: listOf()).associate { Pair(it.venueId, it.facilityMapUrl) }
                val tripHelpMoreVenues = (it).mapNotNull {
                    val venueId = it?.venueId ?: return@mapNotNull null
                    val planMap = venueIds[venueId] != null
                    TripHelpMoreVenues(venueId = venueId, planMap = planMap)
                }
                AppWearLynxManager.updateTripHelpVenuesFromEntitlementsPasses(tripHelpMoreVenues)
            }
        })

        virtualQueueManagementViewModel?.reserveVirtualQueueClickedLiveData?.observe(this, EventObserver {
            showMaps(null, true, null)
        })

        virtualQueueManagementViewModel?.successfullyTransferLiveData?.observe(this, EventObserver {

            // The root view is found before onBackPressed changes the screen; the modal is
            // dismissed, one back step taken, then the message shown on that view.
            var deepestViewGroup: ViewGroup? = findViewById<ViewGroup>(R.id.navigation_coordinator_layout)
                    ?: findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as ViewGroup?
            basicModalFragment?.dismiss()
            onBackPressed()
            deepestViewGroup?.let { viewGroup ->
                snackNotificationBar.show(viewGroup, it)
            }

        })
        virtualQueueManagementViewModel?.transferSessionClickedLiveData?.observe(this, EventObserver {
            // Each click replaces the stored modal with a new one, shown only when it is not
            // already visible.
            basicModalFragment = BasicModalFragment.newInstance(it)
            basicModalFragment?.let { fragment ->
                if (fragment != null && !fragment.isVisible) {
                    basicModalFragment?.show(supportFragmentManager, "VirtualQueueCancelTooltipFragment")
                }
            }
        })
        virtualQueueManagementViewModel?.openTransferSessionDialogLiveData?.observe(this, EventObserver {
            showVQSessionTransferDialog(it)
        })

        virtualQueueManagementViewModel?.activateSessionClickedLiveDataDTO?.observe(this, EventObserver { modalActivate ->
            virtualQueueActivateToolTipDialogFragment = VirtualQueueActivateTooltipFragment.newInstance(modalActivate, ActivateTooltipCallback(this))
            virtualQueueActivateToolTipDialogFragment?.let { fragment ->
                if (fragment != null && !fragment.isVisible) {
                    virtualQueueActivateToolTipDialogFragment?.show(supportFragmentManager, "VirtualQueueActivateTooltipFragment")
                }
            }
        })

        virtualQueueManagementViewModel?.cancelEntitlementClickedLiveData?.observe(this, EventObserver { modalDelete ->
            val basicModalDTO = BasicModalDTO(modalDelete.title, null, null, null, CancelEntitlementCallback(this, modalDelete))
            basicModalFragment = BasicModalFragment.newInstance(basicModalDTO)
            basicModalFragment?.let { fragment ->
                if (fragment != null && !fragment.isVisible) {
                    basicModalFragment?.show(supportFragmentManager, "VirtualQueueCancelTooltipFragment")
                }
            }
        })
        // Schedules a local notification for a reservation's use-by time: the notification is
        // built now and handed to NotificationPublisher in a broadcast that AlarmManager fires
        // notificationDelay milliseconds later.
        QSmartModule.validateUseByTimeReservationLiveData.observe(this, EventObserver {
            // Notification channels exist from Android 8 (O); on older versions the package name
            // is passed, and NotificationCompat ignores the channel id there.
            val channelName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OutOfAppNotificationUtils.createNotificationChannel(this, MessageType.VQ_RIDE_READY)
            } else {
                packageName
            }
            // guestCount picks the plural form and is also the first format argument, followed by
            // POI name and expiration time.
            val message = resources.getQuantityString(R.plurals.expiration_notification_reservation_message, it.guestCount, it.guestCount, it.poiName, it.expirationTime)
            val notification = NotificationCompat.Builder(this, MessageType.VQ_RIDE_READY.name)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.park_logo)
                    .apply {
                        color = ContextCompat.getColor(this@NavigationActivity, R.color.colorPrimary)
                        setAutoCancel(true)
                        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        setVibrate(longArrayOf(500, 500))
                        setStyle(NotificationCompat.BigTextStyle().bigText(message))
                        setChannelId(channelName)
                        // Tapping opens queue management; on multi-venue apps the venue picker is
                        // added below it as parent, so back from it leads there.
                        val intentDeepLink = startVQManagementScreenIntent(this@NavigationActivity, it.venueId, it.poiId, it.reservationId)
                        val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(this@NavigationActivity)?.run {
                            if (BaseApplication.instance.isMultiVenue) {
                                addParentStack(MultiVenueHomeActivity::class.java)
                            }
                            addNextIntent(intentDeepLink)
                            // The request code is the current time in seconds modulo
                            // Int.MAX_VALUE; e.g. 5,000,000 ms gives 5000. FLAG_ONE_SHOT lets the
                            // PendingIntent be sent only once.
                            getPendingIntent((Date().time / 1000L % Integer.MAX_VALUE).toInt(), PendingIntent.FLAG_ONE_SHOT)
                        }
                        setContentIntent(resultPendingIntent)
                    }
                    .build()

            val notificationIntent = Intent(this, NotificationPublisher::class.java)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, (Date().time / 1000L % Integer.MAX_VALUE).toInt())
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_RESERVATION_ID, it.reservationId)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_VENUE_ID, it.venueId)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_POI_ID, it.poiId)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_MESSAGE, message)

            // FLAG_CANCEL_CURRENT cancels an existing broadcast PendingIntent with the same
            // request code before creating this one.
            val pendingIntent = PendingIntent.getBroadcast(this, (Date().time / 1000L % Integer.MAX_VALUE).toInt(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            //broadcast the intent
            val futureInMillis = SystemClock.elapsedRealtime() + it.notificationDelay
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The indexed assignment is Kotlin's set operator, calling
            // AlarmManager.set(ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent); elapsed
            // time counts through sleep and the alarm wakes the device. Example: a delay of 600000
            // fires ten minutes later.
            alarmManager[AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis] = pendingIntent
        })

        virtualQueueManagementViewModel?.hasActiveReservationLiveData?.observe(this, EventObserver { viewState ->
            (virtualQueueManagementViewModel as VirtualQueueManagementViewModel).initCountDownExpiresSoonTime(viewState)
        })
        // Posted immediately with notification id 1, so a later expiring-soon notification
        // replaces the previous one; FLAG_UPDATE_CURRENT updates the extras of a matching
        // PendingIntent.
        virtualQueueManagementViewModel?.showExpiringSoonNotificationLiveData?.observe(this, {
            val channelName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OutOfAppNotificationUtils.createNotificationChannel(this, MessageType.VQ_RIDE_READY)
            } else {
                packageName
            }
            val message = getString(R.string.your_virtual_queue_session_will_expire)
            val notification = NotificationCompat.Builder(this, MessageType.VQ_RIDE_READY.name)
                .setContentTitle("ExpiringSoonTimeWarning")
                .setContentText(message)
                .setSmallIcon(R.drawable.park_logo)
                .apply {
                    color = ContextCompat.getColor(this@NavigationActivity, R.color.colorPrimary)
                    setAutoCancel(true)
                    setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    setVibrate(longArrayOf(500, 500))
                    setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    setChannelId(channelName)
                    val intentDeepLink = VirtualQueueDetailActivity.startIntent(this@NavigationActivity)
                    val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(this@NavigationActivity)?.run {
                        if (BaseApplication.instance.isMultiVenue) {
                            addParentStack(MultiVenueHomeActivity::class.java)
                        }
                        addNextIntent(intentDeepLink)
                        getPendingIntent((Date().time / 1000L % Integer.MAX_VALUE).toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                    setContentIntent(resultPendingIntent)
                }
                .build()
            val manager = NotificationManagerCompat.from(this)
            manager.notify(1, notification)
        })
    }

    override fun showCommerce(continueToChooseAMenu: Boolean) {
        // Hides the transient snackbar, marks commerce selected and pushes a fresh store fragment
        // onto the back stack; the fragment from setupCommerce is new, so the transaction path
        // runs.
        transientBottomSnackBar?.view?.visibility = View.GONE
        selectedMenuItemId = R.id.action_nav_commerce
        val fragment = setupCommerce(continueToChooseAMenu)

        if (!fragment.isAdded) {
            showLogo(false)
            supportFragmentManager.beginTransaction()
                .addToBackStack("StoreFragment")
                .replace(R.id.container, fragment)
                .commit()
            showMessagesAction = true
            invalidateOptionsMenu()
            setupVenueTitle(View.GONE)
        } else if (fragment.isAdded) {
            supportFragmentManager.beginTransaction().show(fragment)
        }

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Store,
            venueIdToTrack, isUserInVenue(),
            ""
        )
    }

    private fun setupCommerce(continueToChooseAMenu: Boolean = false): StoreFragment {
        // Every flag and URL is read from remote config at call time, and the food and beverage
        // sign-in flag is passed as isFoodAndBevUserSignInRequired.
        val enabledReserveDining = RemoteConfigRepository.isReserveDiningEnabled()
        val phoneNumberCollectionEnabled = RemoteConfigRepository
            .isFoodAndBevUserSignInRequired()

        val foodAndBevStoreBaseURL = RemoteConfigRepository.getFoodAndBevStoreBaseURL()
        val reserveDiningBaseURL = RemoteConfigRepository.getDiningReservationBaseURL()

        val fragment = StoreFragment.newInstance(
            isFoodAndBevEnabled = RemoteConfigRepository.isFoodAndBeverageEnabled(),
            continueToChooseAMenu = continueToChooseAMenu,
            isReserveDiningEnabled = enabledReserveDining,
            foodAndBevStoreBaseURL = foodAndBevStoreBaseURL,
            diningReservationBaseURL = reserveDiningBaseURL,
            isFoodAndBevUserSignInRequired = phoneNumberCollectionEnabled
        )
        // On each start the toolbar shows "Order now" when the store's inner container holds the
        // menu picker, otherwise the logo; the commerce item is then checked, and the observer
        // removes itself on destroy.
        fragment.lifecycle.addObserver(
            object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_START -> {
                            val isChooseMenuFragment = if (
                                source is StoreFragment &&
                                source.childFragmentManager.fragments.isNotEmpty()
                            ) {
                                val host = source.childFragmentManager.findFragmentById(
                                    R.id.fragment_container
                                )
                                host is ChooseMenuFragment
                            } else {
                                false
                            }

                            if (isChooseMenuFragment) {
                                toolbarDelegate?.showTitle("Order now", true)
                            } else {
                                showLogo(false)
                            }
                            showMessagesAction = true

                            if (bottomNavigationView != null) {
                                bottomNavigationView?.visibility = View.VISIBLE
                                invalidateOptionsMenu()

                                val btn =
                                    bottomNavigationView?.menu?.findItem(R.id.action_nav_commerce)
                                if (btn != null && btn.isCheckable && !btn.isChecked) {
                                    btn.isChecked = true
                                }
                            }
                        }

                        Lifecycle.Event.ON_DESTROY -> {
                            fragment.lifecycle.removeObserver(this)
                        }

                        else -> {
                            // no op
                        }
                    }
                }
            }
        )
        return fragment
    }

    override fun showMessages() {
        super.showMessages()
        // The base class shows messages first; the snackbar is then hidden and the visit reported.
        transientBottomSnackBar?.view?.visibility = android.view.View.GONE

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.MessagesList,
            venueIdToTrack,
            isUserInVenue(),
            ""
        )
    }

    override fun getSelectedVenueIdFromDeepLinkResortGuid(resortGuid: String): String? {
        return AppWearLynxManager.getVenueIdFromResortGuid(resortGuid)
    }

    fun showLiveMapAndTracking(
        startTracking: Boolean,
        fromDeepLink: Boolean = false,
        groupGuid: String = ""
    ) {
        // For two venue ids the tracking manager's current resort is set to the same id before the
        // tracking fragment is fetched.
        if (BaseApplication.instance.selectedVenueId == "ALT_BBM_BM" ||
            BaseApplication.instance.selectedVenueId == "ALT_BBM_SS"
        ) {
            if (BaseApplication.instance.selectedVenueId == "ALT_BBM_SS") {
                AppWearLynxManager.setCurrentResort("ALT_BBM_SS")
            } else if (BaseApplication.instance.selectedVenueId == "ALT_BBM_BM") {
                AppWearLynxManager.setCurrentResort("ALT_BBM_BM")
            }
        }

        var fragment: Fragment? = null
        if (fragment != null) {
            if (supportFragmentManager.findFragmentById(R.id.container) != null) {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                val keyFragment1 = supportFragmentManager.findFragmentById(R.id.container)
                fragmentTransaction.remove(keyFragment1!!).commit()
            }
        }

        fragment = AppWearLynxManager.getWearLynxFragment(startTracking)
        AppWearLynxManager.setNavigationDelegate(fragment)

        // The container is replaced, followed by the permission prompt, only when it does not
        // already show a tracking fragment.
        if (!AppWearLynxManager.isWearLynxFragment(supportFragmentManager.findFragmentById(R.id.container))) {
            if (fragment != null) {
                FragmentUtil.replaceFragment(this, fragment, 0, true)
                showPermission()
            }
        }

        if (fromDeepLink) {
            if (fragment != null) {
                // For deep links, an active tracked group is left only after the user confirms,
                // stopping tracking before joining the invited group; otherwise the invited group
                // is joined directly.
                if (AppWearLynxManager.isTrackingOn() == true && AppWearLynxManager.isTheGroupActive() == true) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.title_leave_group)
                        .setMessage(R.string.message_leave_group)
                        .setPositiveButton(R.string.yes_cta) { dialog, which ->
                            AppWearLynxManager.stopTracking()
                            AppWearLynxManager.setCurrentGroupGuidToInvitedUser(
                                fragment,
                                groupGuid
                            )
                        }
                        .setNegativeButton(R.string.cancel_cta, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                } else {
                    AppWearLynxManager.setCurrentGroupGuidToInvitedUser(
                        fragment,
                        groupGuid
                    )
                }
            }
        }

        toolbarDelegate?.showTitle(getString(R.string.nav_tile_trail_map), true)
    }

    override val remoteIsFastTrackEnabled: Boolean
        get() = RemoteConfigRepository.isFastTrackEnabled()

    override fun showMaps(poiId: String?, showListView: Boolean, targetCategory: String?) {
        transientBottomSnackBar?.view?.visibility = View.GONE
        // Each call pushes a new map graph host tagged "MapXFragment", the tag
        // halfExpandBottomSheetMap looks up; the options go into the host's arguments bundle.
        selectedMenuItemId = R.id.action_nav_map
        val navHost = NavHostFragment.create(
            R.navigation.map_module_navigation
        )
        val args = navHost.arguments
        args?.putString("target_category", targetCategory)
        args?.putString("poi_id", poiId)
        args?.putBoolean("show_list_view", showListView)

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in_anim, R.anim.fade_out_anim,
                R.anim.fade_in_anim, R.anim.fade_out_anim
            )
            .addToBackStack(MapXFragment::class.java.name)
            .replace(R.id.container, navHost, "MapXFragment")
            .commit()

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Map,
            venueIdToTrack, isUserInVenue(),
            ""
        )

        toolbarDelegate?.setupMapsToolbar()
    }

    override fun halfExpandBottomSheetMap() {
        // Acts only while the map host is visible: the current destination either half-expands its
        // bottom sheet or, for a POI detail, runs its back handling.
        val navHostFragment = supportFragmentManager
            .findFragmentByTag("MapXFragment") as NavHostFragment?
        if (navHostFragment != null) {
            if (navHostFragment.isVisible) {
                when (val fragment = navHostFragment.childFragmentManager.primaryNavigationFragment) {
                    is MapXFragment -> {
                        if (fragment.isVisible) {
                            fragment.halfExpandBottomSheetMap()
                        }
                    }
                    is PoiDetailFragment -> {
                        if (fragment.isVisible) {
                            fragment.onBackPressedPoiDetail()
                        }
                    }
                }
            }
        }
    }

    override fun showInfo() {
        super.showInfo()
        transientBottomSnackBar?.view?.visibility = android.view.View.GONE

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Info,
            venueIdToTrack, isUserInVenue(),
            ""
        )
    }

    @JvmName("isUserInCurrentVenue")
    private fun isUserInVenue(): Boolean {
        // True only when the latest venue boundary transition is VENUE_ENTER; no value yet counts
        // as outside the venue.
        return CurrentVenueIdLiveData.instance.value
            ?.boundaryTransition == VenueBoundaryTransition.VENUE_ENTER
    }

    override fun showUserModuleScreen(screen: UserModuleScreen) {
        // Does nothing while no user graph host has reached ON_START.
        userModuleNavigationDelegate?.showScreen(screen)
    }

    override fun showUser() {
        // Removes the preferences badge and reports the Me page before pushing the user graph.
        selectedMenuItemId = R.id.action_nav_user

        bottomNavigationView?.let {
            BottomNavigationBadgeView.removeBadge(it, 3)
        }

        // Google Analytics
        BaseApplication.getInstance().googleAnalytics.mePageViewed()

        toolbarInfoLayout?.visibility = View.VISIBLE
        setupVenueTitle(7)

        // Both splash arguments are false; the observer tracks the nav controller for
        // userModuleNavigationDelegate, re-applies toolbar state and shows the snackbar again on
        // resume.
        val navGraph = NavHostFragment.create(R.navigation.user_module_navigation, UserModuleSplashFragmentArgs(false, false).toBundle()).also {
            it.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_START -> {
                            // this is done on start because the navController of the NavHostFragment
                            // is not available until onStart
                            userModuleNavController = it.navController
                        }
                        Lifecycle.Event.ON_RESUME -> {
                            onAttachFragment(it)

                            transientBottomSnackBar?.view?.visibility = View.VISIBLE
                        }
                        Lifecycle.Event.ON_DESTROY -> {
                            userModuleNavController = null
                            it.lifecycle.removeObserver(this)
                        }
                        else -> {
                            // no op
                        }
                    }
                }
            })
        }

        // commitAllowingStateLoss does not throw when state has already been saved, for example
        // from a result callback; the transaction may then be lost if the activity is recreated.
        supportFragmentManager.beginTransaction()
                .addToBackStack("UserModuleSplashFragment")
                .setCustomAnimations(R.anim.fade_in_anim, R.anim.fade_out_anim, R.anim.fade_in_anim, R.anim.fade_out_anim)
                .replace(R.id.container, navGraph).commitAllowingStateLoss()

        UserPreferencesPluginViewModel.hasSeenMeSection(selectedVenueId)
        HomeNavigationAnalytics.sendHomeAnalyticsItem(
                this, HomeNavigationAnalytics.HomeNavigationAnalyticsItem.User, selectedVenueId, isUserInVenue(), "")
    }

    override fun showDiningDetails(poi: Poi, showSlideTransition: Boolean) {
        super.showDiningDetails(poi, showSlideTransition)
        firebaseAnalytics.setCurrentScreen(this,  "dining_details", null)
    }

    override fun showCustomTab(urlToShow: String) {
        super.showCustomTab(urlToShow)
        firebaseAnalytics.setCurrentScreen(this,  "Webview", null)
    }

    override fun showMeModulePreferences() {
        UserPreferencesModule.incompleteUserPreferencesDismissed(true, this)
    }

    override fun showVenueSwitcher() {
        // Multi-venue apps get the coloured toolbar with logo, info and venue title; when the
        // venue name is not shown, a white-tinted home icon becomes the navigation button and runs
        // onBackPressed. Single-venue apps get the logo and no navigation icon.
        if (BaseApplication.getInstance().isMultiVenue) {
            toolbar?.setBackgroundColor(colorPrimary)
            setSupportActionBar(toolbar)

            appBarLayout?.visibility = View.VISIBLE
            toolbar?.visibility = View.VISIBLE
            bottomNavigationView?.visibility = View.VISIBLE

            supportActionBar?.let {
                it.show()
                it.setDisplayHomeAsUpEnabled(false)
                it.setDisplayShowTitleEnabled(false)
            }

            toolbarLogo?.visibility = View.VISIBLE
            toolbarInfoLayout?.visibility = View.VISIBLE
            venueTitleLayout?.visibility = View.VISIBLE

            if (!BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
                val homeAltNavigationIcon = when {
                    FlavorManager.isTargetClient(FlavorManager.Client.VRTP) -> R.drawable.ic_vrtp_24
                    else -> R.drawable.ic_home_alt_24 // default
                }
                val navigationIcon = ContextCompat.getDrawable(this, homeAltNavigationIcon)
                navigationIcon?.let {
                    DrawableCompat.setTint(it, getColor(R.color.colorWhite))
                }
                toolbar?.navigationIcon = navigationIcon
                toolbar?.setNavigationOnClickListener { onBackPressed() }

                if (BaseApplication.getInstance().isMultiVenue) {
                    if (BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
                        venueTitleText?.text = MultiVenueDataInteractor.getVenueName(BaseApplication.getInstance(), BaseApplication.getInstance().selectedVenueId)
                    }
                }
            }
        } else {
            showLogo(false)
            toolbar?.navigationIcon = null
        }
    }

    override fun setMultiVenueToolbarLogo() {
        // Set toolbar logo based on the selected venue
        if (toolbarLogo != null && BaseApplication.getInstance().isMultiVenue) {
            // Any other venue id, and a null one, falls back to park_logo.
            val logo = when (BaseApplication.getInstance().selectedVenueId) {
                "ALT_BBM_BM" -> R.drawable.logo_venue1
                "ALT_BBM_SS" -> R.drawable.logo_venue2
                "VRTP_MW" -> R.drawable.logo_venue1
                "VRTP_PC" -> R.drawable.logo_venue4
                "VRTP_SW" -> R.drawable.logo_venue2
                "VRTP_WW" -> R.drawable.logo_venue3
                "VRTP_AOS" -> R.drawable.logo_venue5

                // Park logo is the fallback, also when no venue is selected
                else -> R.drawable.park_logo
            }
            toolbarLogo?.setImageDrawable(resources.getDrawable(logo, theme))
        }
    }

    override fun showHome(shouldAnimate: Boolean) {
        transientBottomSnackBar?.view?.visibility = View.GONE
        // After a venue change the data providers are taken from the application again and a new
        // HomeFragment is created.
        selectedMenuItemId = R.id.action_nav_home

        if (venueHasChanged) {
            venueHasChanged = false
            BaseApplication.getInstance().setSelectedVenueId(selectedVenueId)
            messagesDataProvider = BaseApplication.getInstance().messagesDataProvider
            mapsDataProvider = BaseApplication.getInstance().mapsDataProvider
            infoDataProvider = BaseApplication.getInstance().mInfoDataProvider
            homeFragment = HomeFragment.newInstance()
            if (BaseApplication.getInstance().isMultiVenue) {
                if (BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
                    venueTitleText?.text = MultiVenueDataInteractor.getVenueName(BaseApplication.getInstance(), selectedVenueId)
                }
            }
        }

        // A venue id in the intent that differs from the selected venue needs a new HomeFragment
        val intentVenueId = intent.getStringExtra(KEY_VENUE_ID)
        if (BaseApplication.getInstance().selectedVenueId != intentVenueId) {
            homeFragment = HomeFragment.newInstance()
        }

        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)

        // Home is installed when the stored fragment is not added or the container shows something
        // else. Popping to the first entry inclusive empties the back stack; e.g. with [Map,
        // Store], both are popped, then home replaces the container.
        if ((homeFragment != null && !homeFragment?.isAdded!!) || currentFragment !is HomeFragment) {
            // Clear all necessary fragments
            val fm = supportFragmentManager
            if (fm.backStackEntryCount > 0) {
                val first = fm.getBackStackEntryAt(0)
                fm.popBackStackImmediate(first.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

            // Show the home fragment
            homeFragment?.let {
                val transaction = supportFragmentManager.beginTransaction()
                if (shouldAnimate) {
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                transaction.replace(R.id.container, it)
                transaction.commit()
            }
        }

        bottomNavigationView?.let {
            it.menu?.let {
                it.findItem(R.id.action_nav_home)?.let { menuItem ->
                    if (menuItem.isCheckable && !menuItem.isChecked) {
                        menuItem.isChecked = true
                    }
                }
            }
        }

        updateBadgeCounter()

        // The sign-in prompt is checked in this activity's scope and started only for single-venue
        // apps.
        launch {
            val showSignIn = BaseApplication.getInstance().shouldShowSignInPrompt()
            if (showSignIn && !BaseApplication.getInstance().isMultiVenue) {
                startSignInPrompt()
            }
        }

        // Analytics
        HomeNavigationAnalytics.sendHomeAnalyticsItem(
                this, HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Home, selectedVenueId, isUserInVenue(), "")
        mHomeVenueViewModel.showHome()
    }

    override fun onAttachFragment(fragment: Fragment) {
        // Dismisses the snackbar unless a bottom sheet attached and applies toolbar state per
        // fragment type. A navigation host is unwrapped to its last child; a host without children
        // returns before the menu refresh and the isShowingMap reset at the end.
        updateBadgeCounter()
        if (fragment !is BottomSheetDialogFragment) {
            snackNotificationBar.dismiss()
        }
        setBottomNavCheckable(true)
        if (fragment is NavHostFragment) {
            with(fragment.childFragmentManager.fragments) {
                lastOrNull()?.run { onAttachFragment(this) } ?: return
            }
        } else when (fragment) {
            is HomeFragment -> {
                runOnUiThread {
                    showVenueSwitcher()
                    showMessagesAction = true
                    isMapSearchVisible = false
                    bottomNavigationView?.visibility = View.VISIBLE
                }
                // Opening hours are fetched only when the home screen shows hours and a venue is
                // selected.
                if (BaseApplication.instance.defaultsModuleConfig.showHomeScreenHours)
                    BaseApplication.instance.selectedVenueId?.let { fetchVenueOpeningHours(it) }
                // Ties the sign-in prompt to home's lifecycle: resume checks whether to prompt on
                // the main dispatcher, pause stops any prompt.
                fragment.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> launch(Dispatchers.Main) { promptSignInIfNeeded() }
                            Lifecycle.Event.ON_PAUSE -> signInPromptDelegate.stop()
                            else -> {}
                        }
                    }
                })
            }
            is MessagesDetailFragment -> {
                runOnUiThread {
                    bottomNavigationView?.visibility = View.GONE
                    appBarLayout?.visibility = View.GONE
                    showMessagesAction = false
                }
            }
            is PreSignInFragment -> {
                if (!fragment.isFromSignInPrompt)
                    showLogoWithBellIfNotOnMessageList(false)
            }
            is AccountOverviewFragment ->{
                // Each resume of the account overview shows pending add-ticket text; the observer
                // removes itself on destroy.
                fragment.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> this@NavigationActivity.checkAddTicketToolTip()
                            Lifecycle.Event.ON_DESTROY -> {
                                Log.d("NavigationActivity", "AccountOverviewFragment removed lifecycle observer")
                                fragment.lifecycle.removeObserver(this)
                            }
                            else -> {}
                        }
                    }
                })
                showLogoWithBellIfNotOnMessageList(false)
            }
            is ErrorFragment, is InfoListFragment, is StoreFragment, is DiningFragment -> showLogoWithBellIfNotOnMessageList(false)
            is ValidateTicketFragment -> { showLogoWithBellIfNotOnMessageList(true)}
            is PoiDetailFragment -> { runOnUiThread(::hideAppToolbarInActivity) }
            is EditProfileFragment -> runOnUiThread { showMessagesAction = true }
            is EditPreferenceFragment -> {
                runOnUiThread {
                    showTitle(getString(R.string.edit_user_preferences), true)
                    showMessagesAction = true
                }
            }
            is EventsDetailsFragment, is TicketDetailsFragment, is TicketPagerFragment,
            is TooltipDeleteTicketFragment, is MarketingInfoFragment, is AddPassPhotoBottomSheetDialogFragment -> {
                runOnUiThread {
                    showMessagesAction = false
                    appBarLayout?.visibility = View.GONE
                    bottomNavigationView?.visibility = View.VISIBLE
                }
            }
            is SingleCategoryFragment -> {
                runOnUiThread {
                    showTitle(getString(R.string.rides), true)
                    showMessagesAction = true
                }
            }
            is MultiTrailMapFragment -> {
                runOnUiThread {
                    showTitle(getString(R.string.wearlynx_live_tracking_toolbar_title), true)
                    showMessagesAction = true
                }
            }
            is EventsModuleFragment -> {
                runOnUiThread {
                    showMessagesAction = false
                    toolbarDelegate?.showTitle(null, true)
                    if (fragment.isEventDetailsFragmentShown)
                        hideAppToolbarInActivity()
                }
            }
            is ParkHoursFragment -> {
                runOnUiThread {
                    showMessagesAction = true
                    showTitle(getString(R.string.park_hour_toolbar_title), true)
                }
            }
            is EntitlementDetailFragment  -> {
                runOnUiThread {
                    showMessagesAction = false
                    showTitle("", true)
                }
            }
            is LiftsTrailsMainFragment -> {
                runOnUiThread {
                    showMessagesAction = true
                    showTitle(getString(R.string.lifts_trails_status), true)
                }
            }
            is ScanTicketsFragment -> {
                sendGAEvent("Me - Add Ticket", "Scan Ticket Code Dismiss", null)
                runOnUiThread {
                    appBarLayout?.visibility = View.GONE
                }
            }
            is AddManualTicketFragment, is AddManualTicketFragmentLegacy -> {
                runOnUiThread {
                    bottomNavigationView?.visibility = View.GONE
                }
            }
            is MapXFragment -> {
                toolbarDelegate?.hideToolbar()
            }
            is GuestRecoveryFragment -> {
                runOnUiThread {
                    showMessagesAction = false
                    showTitle(getString(R.string.fast_track_guest_recovery_titlebar_title), true)
                    bottomNavigationView?.visibility = View.GONE
                }
            }
            else -> {

                // Fragments without a branch are checked against the tracking and car finder
                // managers; other fragments leave toolbar state unchanged.
                if (AppWearLynxManager.isWearLynxFragment(fragment)) {
                    showMessagesAction = true
                    toolbarDelegate?.showTitle(getString(R.string.nav_tile_trail_map), true)
                }
                else if (AppCarFinderManager.isCarFinder(fragment)){
                    showMessagesAction = true
                    showTitle("Car Finder", true)
                }
            }
        }
        runOnUiThread { invalidateOptionsMenu() }
        isShowingMap = false
    }

    private fun checkAddTicketToolTip() {
        // Empty text shows nothing; otherwise the text goes on the coordinator layout, or on the
        // content view's first child when that layout is absent.
        if (showAddTicketSnackBar.isNotEmpty()) {
             var container =  findViewById<ViewGroup>(R.id.navigation_coordinator_layout)
            if (container == null) {
                container =  findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as ViewGroup?
            }
            container?.let{ cont ->
                snackNotificationBar.show(container = cont,
                    toolTip = showAddTicketSnackBar)
            }
        }
    }

    private fun showLogoWithBellIfNotOnMessageList(showBackButton: Boolean) {
        // Skipped while a messages list is in the container, so its own toolbar state is kept.
        if (supportFragmentManager.findFragmentById(R.id.container) !is MessagesListFragment) {
            runOnUiThread {
                showLogo(showBackButton)
                showMessagesAction = true
            }
        }
    }

    override fun showAppScreen(target: String, message: Message) {
        when (target) {
            APP_SCREEN_MENU_LIST -> showCommerce(true)
        }
    }

    override fun handleCTAFastTrackSelected(rideId: String) {
        handleOnFastTrackSelected(rideId)
    }

    override fun callToActionClicked(poi: Poi, tag: Tag, containerViewId: Int, supportFragmentManager: FragmentManager) {
        // An appNav link is parsed: web links open in a custom tab after ContentUtil's PDF check,
        // FAST Track marketing opens in-app, unsupported links show a dialog, and any other kind
        // also shows it and is recorded as IllegalArgumentException. A tag without appNav falls
        // back to its URL option.
        tag.action?.appNav?.let { appNav ->
            when (val link = DeepLinkFactory.createDeepLinkFromUrlString(appNav)) {
                is DeepLinkFactory.DeepLink.WebLink -> showCustomTab(ContentUtil.checkAndCreatePdfUrl(link.url))
                is DeepLinkFactory.DeepLink.UNSUPPORTED -> showUnsupportedLinkDialog()
                is DeepLinkFactory.DeepLink.FastTrackMarketing -> navigateToFastTrackMarketing(containerViewId, appNav, supportFragmentManager)
                else -> {
                    showUnsupportedLinkDialog()
                    val exceptionText = "Unsupported link clicked link: $appNav"
                    Log.e(NavigationActivity::class.java.simpleName, exceptionText)
                    FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException(exceptionText))
                }
            }
        } ?: supportNonAppNavLink(tag,containerViewId, supportFragmentManager)

        sendGAEvent("POI", "CTA${title ?: ""}", poi.name ?: "")
    }

	/**
	 * Opens the URL of a tag: Fast Track Marketing links are shown in-app on the VRTP flavor,
	 * other "webview" links are shown in a custom tab.
	 */
	private fun supportNonAppNavLink(tag: Tag, containerViewId: Int, supportFragmentManager: FragmentManager){
		val action = tag.action
		var webview = true
		// A tag without a URL option does nothing.
		val url = action?.options?.get(Option.URL.value) ?: return

		// Only on the flavor tested here can the URL become an in-app marketing screen; webview is
		// then false, so no custom tab opens as well.
		if (FlavorManager.isTargetFlavor(FlavorManager.Flavor.VRTP)){
			val deeplink = DeepLinkFactory.createDeepLinkFromUrlString(url)
			when(deeplink) {
				is DeepLinkFactory.DeepLink.FastTrackMarketing -> {
					navigateToFastTrackMarketing(containerViewId,
							url,
							supportFragmentManager)
					webview = false
				}
				else -> {}
			}
		}

		// A null result from the PDF check returns without opening anything.
		if (action.module == TAG_ACTION_WEBVIEW && webview) showCustomTab(ContentUtil.checkAndCreatePdfUrl(url) ?: return)
	}

	private fun navigateToFastTrackMarketing(
			containerViewId: Int,
			url: String,
			supportFragmentManager: FragmentManager
	) {

		// A container id of 0 means the activity's own container.
		val actualContainer = if (containerViewId == 0) R.id.container else containerViewId
		val fragment = MarketingInfoFragment.newInstance(url)
		supportFragmentManager.beginTransaction()
				.addToBackStack("MarketingInfoFragment")
				.setCustomAnimations(
						R.anim.slide_in_right,
						R.anim.slide_out_left,
						R.anim.slide_in_left,
						R.anim.slide_out_right
				)
				.replace(actualContainer, fragment)
				.commitAllowingStateLoss()

		// INVISIBLE hides the info layout but keeps its space in the toolbar.
		toolbarInfoLayout?.visibility = View.INVISIBLE
	}

	private fun showTakePhotoOrChoosePhoto(takePhoto: Boolean, photoRef: PhotoRef) {
		val fragment = TakePhotoFragment.newInstance(takePhoto, photoRef)
		// The title depends on the mode, and the bottom navigation is hidden again on every resume
		// because other code may have shown it.
		fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
			if (event == Lifecycle.Event.ON_START) {
				toolbarLogo?.visibility = View.GONE
				if (takePhoto){
					val title = fragment.getString(R.string.ticket_take_a_photo)
					showTitleWithColor(title, true, colorPrimary)
				} else {
					val title = fragment.getString(R.string.ticket_camera_roll)
					showTitleWithColor(title, true, colorPrimary)
				}
				invalidateOptionsMenu()
			}

			if (event == Lifecycle.Event.ON_RESUME) {
				bottomNavigationView?.visibility = View.GONE
			}
		})
		supportFragmentManager.beginTransaction()
				.addToBackStack(TakePhotoFragment::class.java.name)
				.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down)
				.replace(R.id.container, fragment)
				.commit()
	}

	override fun handleUri(appUri: Uri?, extras: Bundle?){
		// Routes by shape: payment-scheme URIs first, then paths of two or more segments, either
		// live tracking when the first segment starts with the tracking scheme or a keyword route.
		// A null URI does nothing; shorter paths only refresh the menu.
		Log.v(TAG, "handleIntent: uri = $appUri")

		if (appUri != null && appUri.pathSegments != null) {
			val pathSegments: List<String> = appUri.pathSegments
			val ctx: Context = this
			val accessoPaymentScheme = getAccessoPaymentScheme(ctx)
			val wlLiveTrackingScheme = getWlLiveTrackingScheme(ctx)
			for (segment in pathSegments) {
				Log.v(TAG, "handleIntent: path segment = $segment")
			}
			val queryString = appUri.query
			if (queryString != null) {
				Log.v(TAG, "handleIntent: query = $queryString")
			}
			val scheme = appUri.toString()
			// The whole URI string is compared, so the payment scheme prefix includes "://".
			if (scheme.startsWith(accessoPaymentScheme)) {
				val hierarchical = appUri.isHierarchical
				val authId = appUri.getQueryParameter("authId")
				val action = appUri.getQueryParameter("action")
				// PaymentComplete with an authId on a hierarchical URI completes the order, Cancel
				// returns to food and beverage, and anything else shows the URI's details in a
				// dialog.
				if (hierarchical && authId != null && action == "PaymentComplete") {
					FoodAndBevActivity.startActivityToCompleteOrder(ctx, authId)
				} else if (action == "Cancel") {
					FoodAndBevActivity.startActivity(ctx)
				} else {
					val lastPathSegment = appUri.lastPathSegment
					showDialog(ctx, "data is $appUri path is ${appUri.path}; \nhierarchical = $hierarchical" +
							"; \nquery is = ${appUri.query}; \nlastPathSegment = $lastPathSegment; \n")
				}
			} else if (appUri.pathSegments.size >= 2) {
                val fullPath = pathSegments
                Log.v(TAG, "handleIntent: path segment = $fullPath")
                if (fullPath[0].startsWith(wlLiveTrackingScheme)) {
                    // Live tracking link: the last two path segments are the resort GUID and the group GUID
                    val resortGuid = fullPath[fullPath.size - 2]
                    var groupGUID = fullPath[fullPath.size - 1]
                    // An unknown resort GUID shows an error dialog. A known resort of another
                    // venue is relaunched through the venue picker with the full URI and this
                    // activity finishes; the current venue shows home and continues.
                    if (getSelectedVenueIdFromDeepLinkResortGuid(resortGuid) == null){
                        AlertDialog.Builder(ctx)
                            .setMessage(R.string.error_unknown_problem)
                            .setPositiveButton(android.R.string.ok) { _, _ -> }
                            .show()
                    } else {
                        val resortId = getSelectedVenueIdFromDeepLinkResortGuid(resortGuid) ?: ""
                        if (selectedVenueId != resortId) {
                            //Launch this venue
                            startActivity(MultiVenueHomeActivity.newIntentToLaunchVenue(ctx, appUri.toString(), resortId))
                            finish()
                        } else {
                            showHome(shouldAnimate = false)
                            lifecycleScope.launch {
                                try {
                                    // Parse the WearLynx deep link passed with the activity intent, if it exists
                                    val deeplinkUri = if (intent.getStringExtra(
                                            NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT
                                        ) != null
                                    ) {
                                        Uri.parse(intent.getStringExtra(NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT))
                                    } else {
                                        null
                                    }

                                    //Ask the user to be signed in and registered for Live Tracking
                                    if (!BaseApplication.getInstance().authManager.isUserSignedInAsync() || !AppWearLynxManager.awaitUserRegistered(6000L)) {
                                        val alertDlg = AlertDialog.Builder(this@NavigationActivity)
                                            .setMessage(R.string.home_wl_live_tracking_unauth_alert_subtitle)
                                            .setPositiveButton(android.R.string.ok) { _, _ -> }
                                        alertDlg.show()
                                        return@launch
                                    }

                                    if (deeplinkUri != null) {
                                        // Take the group GUID from the WearLynx deep link
                                        groupGUID =
                                            deeplinkUri.pathSegments[deeplinkUri.pathSegments.size - 1]
                                        Log.d(TAG, "groupGUID: $groupGUID")
                                        showLiveMapAndTracking(
                                            startTracking = false,
                                            fromDeepLink = true,
                                            groupGuid = groupGUID
                                        )
                                    } else {
                                        showLiveMapAndTracking(
                                            startTracking = false,
                                            fromDeepLink = true,
                                            groupGuid = groupGUID
                                        )
                                    }

                                } catch (e: Exception) {
                                    // Only a TimeoutException shows the network snackbar; other
                                    // exceptions end the coroutine silently.
                                    if (e is TimeoutException) {
                                        val view = findViewById<View>(R.id.container)
                                        Snackbar.make(
                                            view,
                                            getString(R.string.network_error),
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Paths not starting with a keyword shift one segment: [V1, map, 7] gives map
                    // and 7, while [map, 7] stays. A two-segment path with an unknown first
                    // segment falls to the final else and is only logged.
                    var firstSegment: String? = fullPath[0]
                    var secondSegment: String? = fullPath[1]
                    if (firstSegment != null && firstSegment != "map" && firstSegment != "event" && firstSegment != "product" && firstSegment != "message" && firstSegment != "vq_management_screen") {
                        if (fullPath.size >= 3) {
                            firstSegment = fullPath[1]
                            secondSegment = fullPath[2]
                        }
                    }
                    when (firstSegment ?: "") {
                        "product" -> showProductView(secondSegment.orEmpty())
                        "map" -> showMaps(secondSegment, false, null)
                        "event" -> showEvents(secondSegment)
                        "message" -> {
                            // The message comes from the extras, not the path; a message for
                            // another venue sets venueHasChanged, so the next showHome rebuilds
                            // home for that venue.
                            extras?.also {
                                val message: Message? = it.getParcelable(INTENT_EXTRA_MESSAGE_ID)
                                message?.let { msg ->
                                    val venueId = msg.venueId
                                    venueId?.run {
                                        if (this != selectedVenueId) {
                                            venueHasChanged = true
                                        }

                                        selectedVenueId = this
                                        BaseApplication.getInstance().setSelectedVenueId(this)
                                    }
                                    if (BaseApplication.getInstance().isMultiVenue && BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
                                        venueTitleText?.text = BaseApplication.getInstance()
                                            .let { app -> MultiVenueDataInteractor.getVenueName(app, msg.venueId) }
                                    }

                                    onMessageSelected(msg)
                                }
                            }

                            Log.d(TAG, "handleIntent: first segment: $firstSegment")
                        }
                        "vq_management_screen" -> {
                            // Absent reservation or POI ids become empty strings.
                            val reservationId =
                                extras?.getString(INTENT_EXTRA_RESERVATION_ID) ?: ""
                            showVirtualQueueManagement(
                                VQNotificationConfig(
                                    extras?.getString(INTENT_EXTRA_POI_ID) ?: "",
                                    reservationId
                                )
                            )
                        }

                        else -> {
                            Log.d(TAG, "handleIntent: first segment: $firstSegment")
                        }
                    }
                }
			}
			invalidateOptionsMenu()
		}
	}

	private fun handleIfPushMessage() {

		intent.extras?.run {
			// The POI id comes from the same extras and becomes an empty string when absent.
			getString(INTENT_EXTRA_RESERVATION_ID)?.let {
				showVirtualQueueManagement(VQNotificationConfig(intent.extras?.getString(INTENT_EXTRA_POI_ID) ?: "", it))
			}
		}

		intent.extras?.run {

		   // A pushed message for another venue sets venueHasChanged, and MessageHolder receives
		   // it before the detail screen opens; both this and the reservation case can run for one
		   // intent.
		   getParcelable<Message>(INTENT_EXTRA_MESSAGE_ID)?.let {

				if (it.venueId != selectedVenueId) {

					venueHasChanged = true
				}

				MessageHolder.setMessage(it)

				onMessageSelected(it)
			}
		}
	}

// This file shows one section of the NavigationActivity class: the toolbar setup,
// review prompts, messaging observers and the web view launcher.
// Used here, declared in other parts:
//   private fun getMHomeVenueViewModel(): HomeVenueViewModel
//   var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate?
//   companion object
    /***********************
     * Messages Module
     ***********************/
    override fun onMessageSelected(message: Message) {
        // The detail screen is pushed under its class name, without animation.
        val transaction = supportFragmentManager.beginTransaction().apply {
            addToBackStack(MessagesDetailFragment::class.java.name)

            replace(R.id.container, MessagesDetailFragment.newInstance(message))
        }

        transaction.commit()
    }

    override fun isUrlAFoodAndBevUrl(urlToShow: String?): Boolean {
        // A null URL is parsed as an empty string, and the comparison with the remote base URL is
        // done by isToShowFoodAndBevCustomTab.
        val intentUri: Uri = Uri.parse(urlToShow.orEmpty())
        val foodAndBevUri: Uri = Uri.parse(RemoteConfigRepository.getFoodAndBevStoreBaseURL())

        return isToShowFoodAndBevCustomTab(intentUri, foodAndBevUri)
    }

    /***********************
     * Reviews
     ***********************/
    private fun initReviews() {
        // The request runs asynchronously; its listener stores the ReviewInfo or null when done.
        val manager = ReviewManagerFactory.create(this@NavigationActivity)
        reviewManager = manager
        val request = manager.requestReviewFlow()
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

    private fun askForReview() {
        // Delay before launching the in-app review flow
        Handler().postDelayed({
            run {
                // Launches only when the info has arrived; without it nothing happens.
                reviewInfo?.also {
                    reviewManager?.launchReviewFlow(this@NavigationActivity, it)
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
        // Slides in from the right with no pop animation; the fragment is tagged with its simple
        // class name and kept in liftsTrailsFragment.
        val fragment = LiftsTrailsMainFragment.newInstance(showTrails)
        val transaction = supportFragmentManager.beginTransaction().apply {
            addToBackStack(fragment.javaClass.simpleName)
            setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
            replace(R.id.container, fragment, fragment.javaClass.simpleName)
        }
        transaction.commit()
        liftsTrailsFragment = fragment
        toolbarDelegate?.showTitle(title = getString(R.string.home_lift_trails_title), showBack = true)
    }

    /**
     * Deep link to the main page of the home webview
     *
     */
    private fun openHomeWebView(homeWebViewDetails: HomeWebViewDetails?) {

        hideAppToolbarInActivity()

        // Hide the bottom navigation while the web view is shown
        bottomNavigationView?.visibility = View.GONE

        val baseApplication = BaseApplication.getInstance()

        var url: String? = homeWebViewDetails?.url

        val authToken: String? = baseApplication.authToken

        // Token and location are read once, before the coroutine; the location is the tracker's
        // last value and may be null.
        val location = baseApplication.trackerModule?.locationLiveData?.value

        lifecycleScope.launch {
            // Fill the placeholders of the page url with the build environment, token and location
            val environment = when (BuildConfig.BUILD_TYPE) {
                "qa" -> "qa"
                "stage" -> "stage"
                else -> "release"
            }
            url = url
                ?.replace("{{env}}", environment)
                ?.replace("{{jwt}}", authToken ?: "")
                ?.replace("{{lat}}", location?.latitude?.toString() ?: "none")
                ?.replace("{{long}}", location?.longitude?.toString() ?: "none")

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
        // The three plugin view models are assigned only when remote config enables FAST Track;
        // the observers elsewhere reach them through ?. calls.
        if (RemoteConfigRepository.isFastTrackEnabled()) {
            ViewModelProviders.of(this).run {
                fastTrackPluginViewModel = get(FastTrackPluginViewModel::class.java)
                virtualQueueManagementViewModel = get(VirtualQueueManagementViewModel::class.java)
                vqCheckoutViewModel = get(VqCheckoutViewModel::class.java)
                FastTrackRepository.isBrandLevelPlugin = false
                mHomeVenueViewModel.getQSmartAllPois()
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
        // The snackbar's dismiss action starts the quiet hour.
        ConnectivitySnackBar.DelayedBooleanTrueObserver(observer, displayBadConnectionLiveData, 2000) { showBadConnection ->

            if (showBadConnection) {
                ConnectivitySnackBar.showConnectivityErrorMessage(
                    this@NavigationActivity,
                    findViewById<View>(R.id.container),
                    ConnectivityDismissedAction(this@NavigationActivity)
                )
            } else {
                ConnectivitySnackBar.unShowConnectivityErrorMessage()
            }
        }
    }

    private fun showMissingPreferences() {
        // Shows the badge and snackbar; completing preferences removes the badge and marks the Me
        // section seen, while dismissing only removes the badge.
        bottomNavigationView?.run {
            BottomNavigationBadgeView.showBadge(this, this@NavigationActivity, this@NavigationActivity.resources)
        }

        IncompleteUserPreferencesNotificationSnackBar.showIncompletePreferencesNotification(
            context = this@NavigationActivity,
            viewToAttachTo = findViewById(R.id.container),
            completePreferencesClicked = {
                run {
                    // Remove badge
                    bottomNavigationView?.let { BottomNavigationBadgeView.removeBadge(it, 3) }
                    UserPreferencesPluginViewModel.hasSeenMeSection(selectedVenueId)
                }
            },
            dismissBadge = {
                // Remove badge
                bottomNavigationView?.let { BottomNavigationBadgeView.removeBadge(it, 3) }
            }
        )

    }

    /****************
     * Toolbar
     ****************/
    override fun setupToolBarDelegate(
        activity: AppCompatActivity,
        appBarLayout: AppBarLayout?,
        toolbar: Toolbar,
        toolbarInfoLayout: LinearLayout?,
        bottomNavigationView: BottomNavigationView?,
        toolbarLogo: ImageView?,
        venueTitleLayout: LinearLayout?,
        venueTitleText: TextView?,
        multiVenueToolbarLogo: ImageView?,
        colorPrimary: Int
    ): BaseNavigationActivity.ToolBarDelegate {
        // Builds the delegate and also stores it as toolbarDelegate before returning it.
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
            this.toolbarDelegate = it
        }
    }

    /**
     * ToolBarDelegateImpl is an implementation of the ToolBarDelegate interface,
     * necessary to retain view logic associated with changing the title, logo, etc.
     */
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
            // The app bar view model is activity-scoped. The toolbar becomes the support action
            // bar with its own title hidden; a null toolbar leaves no action bar and !! throws.
            appBarViewModel = ViewModelProviders.of(activity).get(AppBarViewModel::class.java)

            activity.setSupportActionBar(toolbar)
            activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        override fun setupMapsToolbar() {
            this.appBarViewModel.setupMapsToolbar()
            hideToolbar()
        }

        override fun showTitle(
                title: String?,
                showBack: Boolean,
                showBottomNavigationBar: Boolean,
                showClose: Boolean
        ) {
            // Hides the info layout, then applies the title with the primary colour.
            this.toolbarInfoLayout?.visibility = View.GONE
            showTitleWithColor(title, showBack, this.colorPrimary, showBottomNavigationBar, showClose)
        }

        /**
         * Colour 0 means the primary colour. The back arrow is set first, then replaced: a close
         * icon when showClose is set or the container shows a messages list or photo screen,
         * otherwise a back arrow or none per showBack; e.g. both false on a messages list gives no
         * icon.
         */
        override fun showTitleWithColor(
                title: String?,
                showBack: Boolean,
                colorRes: Int,
                showBottomNavigationBar: Boolean,
                showClose: Boolean
        ) {
            setNavigationIconAsBackArrow()
            this.toolbar?.let {
                it.setBackgroundColor(if (colorRes == 0) colorPrimary else colorRes)
                this.activity.setSupportActionBar(it)

                // The toolbar is made visible only when a logo view exists.
                if (this.toolbarLogo != null) {
                    it.visibility = View.VISIBLE
                }
            }
            this.appBarLayout?.apply {
                visibility = View.VISIBLE
            }
            this.bottomNavigationView?.apply {
                if (showBottomNavigationBar) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            val currentFragment: Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

            when {
                showClose || currentFragment is MessagesListFragment || currentFragment is TakePhotoFragment -> {
                    showCloseButton(showBack || showClose)
                }
                else -> {
                    showBackButton(showBack)
                }
            }

            this.activity.supportActionBar?.apply {
                show()
                setDisplayShowTitleEnabled(true)
                this.title = title
            }

            this.toolbarLogo?.let {
                it.visibility = View.GONE
            }
        }

        override fun setupVenueTitle(menuId: Int) {
            // Multi-venue only: menuId 1 shows the venue title, any other value hides it; 2 makes
            // the logo INVISIBLE, any other shows it. Example: 7 hides the title and shows the
            // logo. Both views must be non-null or !! throws.
            if (BaseApplication.instance.isMultiVenue) {
                activity.runOnUiThread {
                    if (menuId == 1) {
                        venueTitleText!!.visibility = View.VISIBLE
                    } else {
                        venueTitleText!!.visibility = View.GONE
                    }
                    if (menuId == 2) {
                        multiVenueToolbarLogo!!.visibility = View.INVISIBLE
                    } else {
                        multiVenueToolbarLogo!!.visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun hideToolbar() {
            this.appBarLayout?.apply {
                visibility = View.GONE
            }
            this.toolbar?.apply {
                visibility = View.GONE
            }
        }

        /**
         * Setup the back arrow icon for navigation
         */
        private fun setNavigationIconAsBackArrow() {
            // The venue title layout is hidden only for single-venue configs.
            this.venueTitleLayout?.apply {
                if (!BaseApplication.instance.defaultsModuleConfig.isMultiVenue) {
                    this.visibility = View.GONE
                }
            }
            val backArrow = ContextCompat.getDrawable(this.activity, R.drawable.ic_arrow_back_24)
            // !! throws if the arrow drawable cannot be loaded; the SRC_ATOP filter tints it
            // white.
            backArrow!!.setColorFilter(
                    ContextCompat.getColor(this.activity, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP)
            this.toolbar?.apply {
                navigationIcon = backArrow
            }
        }

        private fun showCloseButton(showClose: Boolean) {
            if (showClose) {
                val closeBtn = ContextCompat.getDrawable(this.activity, R.drawable.ic_close_24)
                closeBtn?.setColorFilter(
                    ContextCompat.getColor(this.activity, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP)
                this.toolbar?.apply {
                    navigationIcon = closeBtn
                }
            } else {
                this.toolbar?.apply {
                    navigationIcon = null
                }
            }
        }

        private fun showBackButton(showBack: Boolean) {
            if (showBack) {
                val backArrow = ContextCompat.getDrawable(this.activity, R.drawable.ic_arrow_back_24)
                backArrow?.setColorFilter(
                    ContextCompat.getColor(this.activity, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP)
                this.toolbar?.apply {
                    navigationIcon = backArrow
                }
            } else {
                this.toolbar?.apply {
                    navigationIcon = null
                }
            }
        }
    }

    /***************************************
     * Base nav setup overrides
     * ************************************/
    override fun getAccessoPaymentScheme(context: Context): String {
        // Returns the same text as the companion's private helper: the accessoPayScheme resource
        // followed by "://".
        return "${context.resources.getString(R.string.accessoPayScheme)}://"
    }

    override fun getWlLiveTrackingScheme(context: Context): String {
        return context.resources.getString(R.string.wearlynx_live_tracking_scheme)
    }

    /*******************************************************
     * Messages Module
     *******************************************************/
    private fun setupMessagesModule() {
        // Message actions go to onMessageActionClick; redeemed offers post a coupon action through
        // trackerModule when it exists, and redeem-now taps are reported to analytics.
        messagesViewModel.messageTriggeredActionLiveData.observe(this, Observer { action: MessageTriggeredAction? ->
            action?.also {
                onMessageActionClick(it)
            }
        })

        messagesViewModel.messageOfferRedeemedClickedLiveData.observe(this, Observer { event ->
            event.contentIfNotHandled?.let { message ->
                trackerModule?.postCouponAction(message)
            }
        })

        messagesViewModel.analyticsOnOfferRedeemNowTappedLiveData.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                BaseApplication.getInstance().googleAnalytics.reportMessagedRedeemNowBarcodeTapped()
            }
        })

        // Background and foreground location prompts are requested only on a true value.
        messagesViewModel.showBackgroundLocationPermissionPromptLiveData.observe(this, EventObserver { showDialog ->
            if (showDialog) requestBackgroundLocationPermission()
        })

        messagesViewModel.showForegroundLocationPermissionPromptLiveData.observe(this, EventObserver { showDialog ->
            if (showDialog) showPermission()
        })
    }

    internal fun requestBackgroundLocationPermission() {
        // The result arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            PERMISSIONS_REQUEST_BACKGROUND_LOCATION
        )
    }

    override fun displayTrails() {
        openLiftsTrailsFragment(true)
    }

    override fun displayLifts() {
        openLiftsTrailsFragment()
    }

    private fun handleUriDialogClick(di: DialogInterface, i: Int) {}
}
