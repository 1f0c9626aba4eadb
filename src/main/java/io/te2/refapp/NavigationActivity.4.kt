package io.te2.refapp

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.renvodex.android.te2.events.EventsModuleFragment
import com.renvodex.android.te2.events.fragment.EventsDetailsFragment
import com.renvodex.android.te2.infos.InfoModuleFragment
import com.renvodex.android.te2.infos.fragment.ParkHoursFragment
import com.renvodex.android.te2.maps.mapx.MapXFragment
import com.renvodex.android.te2.messages.MessagesDetailFragment
import com.renvodex.android.te2.messages.MessagesListFragment
import com.renvodex.android.te2.user.fragment.AccountOverviewFragment
import com.renvodex.android.te2.user.fragment.EditProfileFragment
import com.renvodex.android.te2.user.fragment.PreSignInFragment
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.model.VQNotificationConfig
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.util.FragmentUtil
import io.te2.qsmart.purchase.VqCheckoutFragment
import io.te2.refapp.home.HomeFragment
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.user.AppCarFinderManager
import io.te2.refapp.user.AppWearLynxManager
import kotlinx.coroutines.CoroutineScope
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryDetailFragment
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryFragment
import te2.io.commerce.fragment.DiningFragment
import te2.io.commerce.fragment.StoreFragment
import te2.io.home.view.HomeWebViewFragment
import te2.io.home.view.LiftsTrailsMainFragment
import te2.io.userpreferences.edit_answers.EditPreferenceFragment

/**
 * Hosts the app's main screens and routes back presses by the type of fragment in the container.
 */
class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener, CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    /**
     * One bar is reused, so a delayed dismiss hides whatever message that bar shows at that
     * moment.
     */
    private val snackNotificationBar = SnackNotificationBar()

    /**
     * The sign-in prompt is dismissed without returning, so the same press still goes on to the
     * fragment shown in the container.
     */
    override fun onBackPressed() {
        if (getSignInPromptDelegate().isVisible())
            getSignInPromptDelegate().dismissSignInPrompt(this)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)

        when {
            fragment is HomeFragment -> {
                // Only when nothing sits below this activity in the task and the app is
                // multi-venue is the venue chooser opened first, so finishing does not close the
                // app.
                if (isTaskRoot && BaseApplication.getInstance().isMultiVenue) {
                    startActivity(Intent(this, MultiVenueHomeActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                }

                finish()
                // Returning early skips invalidateOptionsMenu, because the activity is finishing.
                return
            }
            fragment is EventsModuleFragment -> {
                val eventsAppFragment = fragment as EventsModuleFragment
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
                if (!fragment.handleBackPressed(this)){
                    popBackStack()
                    showUser()
                }
            }
            fragment is DiningFragment -> {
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
                // innerFragment is null when the nav host has no children; then only the nav
                // controller pop below decides.
                val shouldResetVenue = when {
                    innerFragment is EditProfileFragment -> {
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
                            // MapX handled back itself, so the venue title is left as it is.
                            false
                        } else {
                            showHome(true)
                            true
                        }
                    }
                    // This pops as a side effect; when the nav graph has nothing left to pop, home
                    // is shown instead.
                    !fragment.navController.popBackStack() -> {
                        showHome(true)
                        true
                    }
                    else -> {
                        true
                    }
                }

                // The venue title is set up again after every nav-host back except a MapX press
                // that MapX handled itself.
                if (shouldResetVenue) {
                    setupVenueTitle(7)
                }
            }

            fragment is MessagesDetailFragment -> {
                // popBackStackImmediate makes the pop happen now, so the following
                // findFragmentById returns the revealed fragment, not the one being left.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStackImmediate()
                    val detachedFragment = supportFragmentManager.findFragmentById(R.id.container)
                    detachedFragment?.let {
                        // The attach handling is run again by hand, so the revealed fragment's
                        // toolbar and actions are set up as if it had just been attached.
                        onAttachFragment(detachedFragment)

                        // A WearLynx fragment gets the messages action and the trail-map title
                        // back.
                        if (AppWearLynxManager.isWearLynxFragment(detachedFragment)) {
                            setShowMessagesAction(true)
                            toolbarDelegate?.showTitle(getString(R.string.nav_tile_trail_map), true)
                        }
                    }
                }
            }
            fragment is MessagesListFragment -> {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStackImmediate()
                    val detachedFragment = supportFragmentManager.findFragmentById(R.id.container)
                    detachedFragment?.let {
                        onAttachFragment(detachedFragment)

                        if (AppWearLynxManager.isWearLynxFragment(detachedFragment)) {
                            setShowMessagesAction(true)
                            toolbarDelegate?.showTitle(getString(R.string.nav_tile_trail_map), true)
                        }
                    }
                }
                // This runs even when the back stack is empty, so leaving the list always returns
                // the home state.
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
                super.onBackPressed()
                showHome(true)
            }
            fragment is VqCheckoutFragment -> {
                super.onBackPressed()
                vqCheckoutViewModel?.clear()
            }
            // popBackStack() runs as this branch's condition; the checks below only run when it
            // reports true and see the fragment that is now in the container.
            popBackStack() -> {
                val detachedFragment = supportFragmentManager.findFragmentById(R.id.container)
                when (detachedFragment) {
                    is EditPreferenceFragment -> {
                        if (fragment is MessagesListFragment) {
                            setShowMessagesAction(true)
                            toolbarDelegate?.showTitle(getString(R.string.edit_user_preferences), true)
                        }
                    }
                    is OrderHistoryFragment -> {
                        setShowMessagesAction(true)
                        toolbarDelegate?.showTitle(getString(R.string.order_history), true)
                    }
                    is OrderHistoryDetailFragment -> {
                        setShowMessagesAction(true)
                        toolbarDelegate?.showTitle(getString(R.string.order_history_detail), true)
                    }
                    is ParkHoursFragment -> {
                        if (fragment is MessagesListFragment) {
                            setShowMessagesAction(true)
                            toolbarDelegate?.showTitle(getString(R.string.park_hour_toolbar_title), true)
                        }
                    }
                    is LiftsTrailsMainFragment -> {
                        if (fragment is MessagesListFragment) {
                            setShowMessagesAction(true)
                            toolbarDelegate?.showTitle(getString(R.string.home_lift_trails_title), true)
                        }
                    }
                    is HomeFragment -> {
                        mHomeVenueViewModel.showHome()
                    }
                }
            }
            else -> {
                // Nothing was popped, so the platform default runs, which can finish the activity.
                super.onBackPressed()
            }
        }
        // The visible fragment may have changed, so the options menu is rebuilt after every
        // handled press.
        invalidateOptionsMenu()
    }

    override fun showBottomNavigation(shouldShowBottomNavigation: Boolean) {
        // GONE also frees the space the bar would take.
        bottomNavigationView?.visibility = if (shouldShowBottomNavigation) View.VISIBLE else View.GONE
    }

    //region Car Finder
    override fun onSaveLocationClicked() {
        // Analytics events in the "Carfinder" category are sent without a label.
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
        // The base modules are set up before the home module.
        super.setupModules()
        setupHome()
    }
    //endregion

    override fun showCarFinder(activity: AppCompatActivity) {
        if (activity is BaseNavigationActivity) {
            // The !! throws if no car finder fragment is available; callers that are not a
            // BaseNavigationActivity get no screen.
            FragmentUtil.replaceFragment(activity, AppCarFinderManager.getCarFinderFragment()!!, 0, true)
            activity.userOptionSelected(activity.getString(R.string.ga_carfinder), true, activity.getString(R.string.car_finder))
        }
    }

    override fun updateVQEventsInfo(reservationId: String?, venueId: String?, poiId: String?) {
        // Notifications for any venue other than the selected one are ignored. Null ids are sent
        // as empty strings.
        if (selectedVenueId == venueId) {
            mapsModuleViewModel.getVirtualQueueState()
            poiModuleViewModel.getVirtualQueueState()
            virtualQueueManagementViewModel?.getReservationInfo(VQNotificationConfig(poiId
                    ?: "", reservationId ?: ""))
            mHomeVenueViewModel.getHomeVirtualQueueState(BaseApplication.getInstance().authManager)
        }
    }

    override fun showExpirationInAppMessage(venueId: String, reservationId: String, poiId: String, message: String) {
        // This may be called off the main thread, and it touches views.
        runOnUiThread {
            // No message is shown unless the notification is for the selected venue and has both
            // ids.
            if (selectedVenueId == venueId && poiId.isNotEmpty() && reservationId.isNotEmpty()) {
                // If the coordinator layout is absent, the first child of the content root is
                // used; if both are missing, nothing is shown.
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
        // Resetting the user module shows the user screen again.
        showUser()
    }
}
