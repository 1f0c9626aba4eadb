package io.te2.refapp

import androidx.lifecycle.coroutineScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.renvodex.android.te2.maps.activity.WalkingDirectionsActivity
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Response
import com.renvodex.te2.core.model.openinghours.DayHours
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.util.BottomNavigationQueueBadge
import io.te2.qsmart.QSmartModule
import io.te2.refapp.user.AppWearLynxManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import te2.io.commerce.CommerceRepository
import te2.io.userpreferences.UserPreferencesRepository

// Wires view model live data to analytics events, the opening hours and order banners,
// and walking directions.
class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener, CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    private val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    /**
     * Sends the event only when the Event is non-null and `getContentIfNotHandled` returns
     * content.
     */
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

    /**
     * A POI with a null id opens no walking directions.
     */
    private fun observeEventsWalkingDirections(it: Event<Poi>?) {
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
        // With no hours view model, opening hours are never observed.
        hoursViewModel?.parkHoursDataLiveData?.observe(this) {
            setOpeningHours(it)
        }
    }

    fun setOpeningHours(openingHours: Response<DayHours>) {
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
            // The banner is set only when order id, pending flag and menu name are all non-null;
            // otherwise the completed order shows nothing.
            if (orderId != null && isPending != null && poiMenuName != null) {
                setOrderCompleteBanner(isPending, orderId, poiMenuName)
            }
        })

        CommerceRepository.dismissOrderCompleteLiveData.observe(this, EventObserver {
            // Only a true value dismisses the banner.
            if (it) {
                dismissOrderCompleteBanner()
            }
        })
    }

    private fun observePoiViewModel() {
        poiModuleViewModel.locationServicesPromptShownLiveData.observe(this) {
            // The emitted value is used as the event label.
            sendGAEvent(category = "Feature Gating", action = "RWT Location Services Disabled Prompt Shown", label = it)
        }
        poiModuleViewModel.outOfVenuePromptLiveData.observe(this) {
            sendGAEvent(category = "Feature Gating", action = "RWT Out of Venue Prompt Shown", label = it)
        }
        poiModuleViewModel.anonymousUserPromptShownLiveData.observe(this) {
            sendGAEvent(category = "Feature Gating", action = "RWT Anonymous User Prompt Shown", label = it)
        }
        poiModuleViewModel.poiMenuTapLiveData.observe(this) {
            it?.let { itPoiMenu ->
                launch {
                    // With no `perksAtCheckin` the perk is null, but the detail alert is still
                    // posted.
                    if (itPoiMenu.perksAtCheckin != null) {
                        PerkRepository.getPerksById(itPoiMenu.perksAtCheckin)
                    } else {
                        null
                    }.also { perk ->
                        itPoiMenu.poiLinkData()?.let { poi ->
                            requireVenueFloor(poi) { hasVenueFloor ->
                                requireVenueDatePicker(poi) { hasDatePicker ->
                                    poiModuleViewModel.postDetailAlert(itPoiMenu, perk, hasVenueFloor, hasDatePicker)
                                }
                            }
                        }
                    }
                }
            }
        }
        poiModuleViewModel.screenFirebaseAnalyticsEventLiveData.observe(this, EventObserver {
            // A null class override is passed to `setCurrentScreen`.
            firebaseAnalytics.setCurrentScreen(this, it, null)
        })
        poiModuleViewModel.poiMenuLiveData.observe(this) {
            // Auto-taps the menu only when food and beverage is enabled, `first` is non-null and
            // `second` is exactly false; a null `second` skips it.
            if (CoreModule.isFoodAndBeverageEnabled() && it?.first != null && it.second == false) {
                // `first` was checked non-null in the condition above.
                poiModuleViewModel.poiMenuTap(it.first!!)
            }
        }
    }

    private fun observeUserViewModel() {
        // Sign-in events always carry a null label.
        fun sendSignInEvent(message: String?) {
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
                // Loads venue data after sign-up as well as after sign-in.
                loadUserPreferencesVenueData()
            }
            // A false value sends no event and loads nothing.
            this.signInSuccessLiveData.observe(this@NavigationActivity) { userIsSignedIn ->
                if (userIsSignedIn) {
                    sendSignInEvent("Sign In Success")
                    // This launch returns at once, so the venue data load below does not wait for
                    // `loadFee` to finish. The job is cancelled when the lifecycle is destroyed.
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
                // Null view models are skipped.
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
}
