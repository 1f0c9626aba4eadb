package io.te2.refapp

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.events.EventsModuleFragment
import com.renvodex.android.te2.events.fragment.EventsDetailsFragment
import com.renvodex.android.te2.infos.fragment.InfoListFragment
import com.renvodex.android.te2.infos.fragment.ParkHoursFragment
import com.renvodex.android.te2.maps.fragment.MarketingInfoFragment
import com.renvodex.android.te2.maps.fragment.MultiTrailMapFragment
import com.renvodex.android.te2.maps.fragment.PoiDetailFragment
import com.renvodex.android.te2.maps.fragment.SingleCategoryFragment
import com.renvodex.android.te2.maps.mapx.MapXFragment
import com.renvodex.android.te2.messages.MessagesDetailFragment
import com.renvodex.android.te2.messages.MessagesListFragment
import com.renvodex.android.te2.user.fragment.AccountOverviewFragment
import com.renvodex.android.te2.user.fragment.EditProfileFragment
import com.renvodex.android.te2.user.fragment.PreSignInFragment
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.fragment.ErrorFragment
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag

import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.qsmart.fragment.EntitlementDetailFragment
import io.te2.qsmart.fragment.GuestRecoveryFragment
import io.te2.refapp.home.HomeFragment
import io.te2.refapp.user.AppCarFinderManager
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.addTickets.AddManualTicketFragment
import io.te2.tickets.addTickets.AddManualTicketFragmentLegacy
import io.te2.tickets.addTickets.ScanTicketsFragment
import io.te2.tickets.deleteTicket.TooltipDeleteTicketFragment
import io.te2.tickets.ticketDetails.AddPassPhotoBottomSheetDialogFragment
import io.te2.tickets.ticketDetails.TicketDetailsFragment
import io.te2.tickets.ticketDetails.TicketPagerFragment
import io.te2.tickets.validation.ValidateTicketFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import te2.io.commerce.fragment.DiningFragment
import te2.io.commerce.fragment.StoreFragment
import te2.io.commerce.util.ContentUtil
import te2.io.home.view.LiftsTrailsMainFragment
import te2.io.userpreferences.edit_answers.EditPreferenceFragment

class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener, CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    private var isShowingMap = false

    private lateinit var toolbarDelegate: ToolBarDelegate

    private val snackNotificationBar: SnackNotificationBar = SnackNotificationBar()

    private lateinit var showAddTicketSnackBar: String

    override fun onAttachFragment(fragment: Fragment) {
        updateBadgeCounter()
        // Bottom sheets overlay the current screen, so the snack bar stays up for them and is
        // dismissed for every other attached fragment.
        if (fragment !is BottomSheetDialogFragment) {
            snackNotificationBar.dismiss()
        }
        // Attaching any fragment makes the bottom navigation items checkable again.
        setBottomNavCheckable(true)
        if (fragment is NavHostFragment) {
            with(fragment.childFragmentManager.fragments) {
                // A recursive call returns Unit, never null, so this return fires only when the
                // nav host has no children yet. That skips the menu refresh and isShowingMap reset
                // at the end of this method.
                lastOrNull()?.run { onAttachFragment(this) } ?: return
            }
        } else when (fragment) {
            is HomeFragment -> {
                runOnUiThread {
                    showVenueSwitcher()
                    setShowMessagesAction(true)
                    setMapSearchVisible(false)
                    getBottomNavigationView()?.visibility = View.VISIBLE
                }
                // Hours are fetched only when the config enables them and a venue is selected.
                if (BaseApplication.instance.defaultsModuleConfig.showHomeScreenHours)
                    BaseApplication.instance.selectedVenueId?.let { fetchVenueOpeningHours(it) }
                fragment.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        when (event) {
                            // Each resume of the home screen launches a new HomeResumeBlock on the
                            // main dispatcher. Pausing stops the sign-in prompt so it does not run
                            // while home is hidden.
                            Lifecycle.Event.ON_RESUME -> launch(Dispatchers.Main, block = HomeResumeBlock(this@NavigationActivity))
                            Lifecycle.Event.ON_PAUSE -> signInPromptDelegate.stop()
                            else -> {}
                        }
                    }
                })
            }
            is MessagesDetailFragment -> {
                runOnUiThread {
                    getBottomNavigationView()?.visibility = View.GONE
                    getAppBarLayout()?.visibility = View.GONE
                    setShowMessagesAction(false)
                }
            }
            is PreSignInFragment -> {
                // When opened from the sign-in prompt, the prompt's toolbar is kept.
                if (!fragment.isFromSignInPrompt)
                    showLogoWithBellIfNotOnMessageList(false)
            }
            is AccountOverviewFragment ->{
                fragment.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> this@NavigationActivity.checkAddTicketToolTip()
                            Lifecycle.Event.ON_DESTROY -> {
                                Log.d("NavigationActivity", "AccountOverviewFragment removed lifecycle observer")
                                // The observer removes itself on destroy so a finished fragment no
                                // longer calls back into this activity.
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
            is EditProfileFragment -> runOnUiThread { setShowMessagesAction(true) }
            is EditPreferenceFragment -> {
                runOnUiThread {
                    showTitle(getString(R.string.edit_user_preferences), true)
                    setShowMessagesAction(true)
                }
            }
            is EventsDetailsFragment, is TicketDetailsFragment, is TicketPagerFragment,
            is TooltipDeleteTicketFragment, is MarketingInfoFragment, is AddPassPhotoBottomSheetDialogFragment -> {
                runOnUiThread {
                    setShowMessagesAction(false)
                    getAppBarLayout()?.visibility = View.GONE
                    getBottomNavigationView()?.visibility = View.VISIBLE
                }
            }
            is SingleCategoryFragment -> {
                runOnUiThread {
                    showTitle(getString(R.string.rides), true)
                    setShowMessagesAction(true)
                }
            }
            is MultiTrailMapFragment -> {
                runOnUiThread {
                    showTitle(getString(R.string.wearlynx_live_tracking_toolbar_title), true)
                    setShowMessagesAction(true)
                }
            }
            is EventsModuleFragment -> {
                runOnUiThread {
                    setShowMessagesAction(false)
                    getToolbarDelegate()?.showTitle(null, true)
                    // When the module is already showing event details, the activity toolbar is
                    // hidden as for other detail screens.
                    if (fragment.isEventDetailsFragmentShown)
                        hideAppToolbarInActivity()
                }
            }
            is ParkHoursFragment -> {
                runOnUiThread {
                    setShowMessagesAction(true)
                    showTitle(getString(R.string.park_hour_toolbar_title), true)
                }
            }
            is EntitlementDetailFragment  -> {
                runOnUiThread {
                    setShowMessagesAction(false)
                    showTitle("", true)
                }
            }
            is LiftsTrailsMainFragment -> {
                runOnUiThread {
                    setShowMessagesAction(true)
                    showTitle(getString(R.string.lifts_trails_status), true)
                }
            }
            is ScanTicketsFragment -> {
                // This event is sent each time the scan screen is attached.
                sendGAEvent("Me - Add Ticket", "Scan Ticket Code Dismiss", null)
                runOnUiThread {
                    getAppBarLayout()?.visibility = View.GONE
                }
            }
            is AddManualTicketFragment, is AddManualTicketFragmentLegacy -> {
                runOnUiThread {
                    getBottomNavigationView()?.visibility = View.GONE
                }
            }
            is MapXFragment -> {
                // Unlike the other branches, this is not posted through runOnUiThread and runs on
                // the calling thread.
                getToolbarDelegate()?.hideToolbar()
            }
            is GuestRecoveryFragment -> {
                runOnUiThread {
                    setShowMessagesAction(false)
                    showTitle(getString(R.string.fast_track_guest_recovery_titlebar_title), true)
                    getBottomNavigationView()?.visibility = View.GONE
                }
            }
            else -> {

                // WearLynx and car finder screens have no type branch here, so the managers
                // identify them. Other fragments change nothing beyond the common steps.
                if (AppWearLynxManager.isWearLynxFragment(fragment)) {
                    setShowMessagesAction(true)
                    getToolbarDelegate()?.showTitle(getString(R.string.nav_tile_trail_map), true)
                }
                else if (AppCarFinderManager.isCarFinder(fragment)){
                    setShowMessagesAction(true)
                    showTitle("Car Finder", true)
                }
            }
        }
        // Every branch reaches this, except an empty NavHostFragment, so any attached fragment
        // clears isShowingMap.
        runOnUiThread { invalidateOptionsMenu() }
        isShowingMap = false
    }

    private fun checkAddTicketToolTip() {
        // showAddTicketSnackBar is lateinit, so it must be assigned before AccountOverviewFragment
        // resumes; reading it unassigned throws UninitializedPropertyAccessException. An empty
        // string means no tooltip is shown.
        if (showAddTicketSnackBar.isNotEmpty()) {
             var container =  findViewById<ViewGroup>(R.id.navigation_coordinator_layout)
            // Layouts without the coordinator fall back to the first child of the content view. If
            // neither exists, no snack bar is shown.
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
        // When the message list is the current fragment in R.id.container, the toolbar is left as
        // the list set it.
        if (supportFragmentManager.findFragmentById(R.id.container) !is MessagesListFragment) {
            runOnUiThread {
                showLogo(showBackButton)
                setShowMessagesAction(true)
            }
        }
    }

    override fun showAppScreen(target: String, message: Message) {
        // Only "MENU_LIST" is handled; any other target is ignored.
        when (target) {
            "MENU_LIST" -> showCommerce(true)
        }
    }

    override fun handleCTAFastTrackSelected(rideId: String) {
        handleOnFastTrackSelected(rideId)
    }

    override fun callToActionClicked(poi: Poi, tag: Tag, containerViewId: Int, supportFragmentManager: FragmentManager) {
        // The elvis applies to the whole let, whose when returns Unit. So supportNonAppNavLink
        // runs only when the tag has no action or no appNav.
        tag.action?.appNav?.let { appNav ->
            when (val link = DeepLinkFactory.createDeepLinkFromUrlString(appNav)) {
                is DeepLinkFactory.DeepLink.WebLink -> showCustomTab(ContentUtil.checkAndCreatePdfUrl(link.url))
                is DeepLinkFactory.DeepLink.UNSUPPORTED -> showUnsupportedLinkDialog()
                is DeepLinkFactory.DeepLink.FastTrackMarketing -> navigateToFastTrackMarketing(containerViewId, appNav, supportFragmentManager)
                else -> {
                    // Link kinds with no branch here show the same dialog as UNSUPPORTED and are
                    // also recorded as a non-fatal in Crashlytics. UNSUPPORTED itself is not
                    // recorded.
                    showUnsupportedLinkDialog()
                    val exceptionText = "Unsupported link clicked link: $appNav"
                    Log.e(NavigationActivity::class.java.simpleName, exceptionText)
                    FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException(exceptionText))
                }
            }
        } ?: supportNonAppNavLink(tag,containerViewId, supportFragmentManager)

        // Sent for every CTA whatever branch ran; a null title gives the label "CTA", and a null
        // POI name gives "".
        sendGAEvent("POI", "CTA${title ?: ""}", poi.name ?: "")
    }
}
