package io.te2.refapp

import android.net.Uri
import androidx.activity.viewModels
import androidx.navigation.NavController
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvodex.android.te2.maps.fragment.BasicModalFragment
import com.renvodex.android.te2.maps.fragment.VirtualQueueActivateTooltipFragment
import com.renvodex.android.te2.user.navigation.UserModuleNavigationDelegate
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.livedata.EventObserver
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.notifications.IncompleteUserPreferencesNotificationSnackBar
import io.te2.refapp.connectivity.ConnectivityViewModel
import io.te2.refapp.home.HomeFragment
import io.te2.refapp.home.HomeVenueViewModel
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.TicketsViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import te2.io.home.model.HomeWebViewDetails

class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener,
    CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    /**
     * Constants
     */
    companion object {
        const val SIGN_IN_FOR_FAST_TRACK_REQUEST_CODE = 1

        const val TAG = "NavigationActivity"
        const val TAG_ACTION_WEBVIEW = "webview"

        const val INFO_CATEGORY = "INFO"
        const val APP_SCREEN_MENU_LIST = "MENU_LIST"
        
        const val ARG_URI_WITHOUT_JWT = "ARG_URI_WITHOUT_JWT"

        const val INTENT_EXTRA_POI_ID = "INTENT_EXTRA_POI_ID"
        const val INTENT_EXTRA_RESERVATION_ID = "INTENT_EXTRA_RESERVATION_ID"
        const val INTENT_EXTRA_MESSAGE_ID = "INTENT_EXTRA_MESSAGE_ID"
        const val INTENT_WEARLYNX_DEEP_LINK_INTENT = "NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT"
    }

    // Coroutine scope bound to the main dispatcher
    val job: CompletableJob = Job()
    /**
     * The getter builds a fresh context on each read, but every coroutine launched in this scope
     * shares job. Cancelling job therefore cancels all of them at once.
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
     * A new delegate is built on every read rather than cached, so it always wraps the current
     * controller. It is null while userModuleNavController is unset.
     */
    private val userModuleNavigationDelegate: UserModuleNavigationDelegate?
        get() = userModuleNavController?.let { UserModuleNavigationDelegate(it) }

    /**
     * ViewModels
     */
    private val mHomeVenueViewModel: HomeVenueViewModel by viewModels()
    private lateinit var mTicketsViewModel: TicketsViewModel
    private var connectivityViewModel: ConnectivityViewModel? = null
    

    /**
     * Fragments
     */
    private var homeFragment: HomeFragment? = null
    private var basicModalFragment: BasicModalFragment? = null
    

    private var virtualQueueActivateToolTipDialogFragment: VirtualQueueActivateTooltipFragment? = null
    


    private var pendingUri: Uri? = null
    private var showAddTicketSnackBar: String = ""


    /**
     * Venue web
     */
    private var homeWebcamVenueDetail: HomeWebViewDetails? = null

    private var homeWeatherVenueDetail: HomeWebViewDetails? = null


    /**
     * In-App Review
     */
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null

    // Home Screen
    private var isShowingMap = false
    private var transientBottomSnackBar: Snackbar? = null
    /**
     * The first callback keeps a reference to the snackbar being shown. The second resets
     * showAddTicketSnackBar and drops that reference, so the pending add-ticket message is not
     * shown again.
     */
    private val snackNotificationBar =
        SnackNotificationBar({ transientBottomSnackBar = it }, {
            showAddTicketSnackBar = ""
            transientBottomSnackBar = null
        })
    /**
     * True shows the missing-preferences prompt. False hides the incomplete-preferences
     * notification, so it clears once the answers are complete.
     */
    private val questionsAreMissingAnAnswerObserver = EventObserver<Boolean> {
        if (it) {
            showMissingPreferences()
        } else {
            IncompleteUserPreferencesNotificationSnackBar.unShowIncompletePreferencesNotification()
        }
    }

    /**
     * This backing field holds the delegate for the overridden toolbarDelegate property, which the
     * base class can both read and replace.
     */
    private var _toolbarDelegate: BaseNavigationActivity.ToolBarDelegate? = null
    override var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate?
        get() = _toolbarDelegate
        set(value) { _toolbarDelegate = value }

}
