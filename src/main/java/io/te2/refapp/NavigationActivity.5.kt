package io.te2.refapp

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.BuyConfig
import com.renvodex.te2.core.model.FromHomeConfig
import com.renvodex.te2.core.model.UpSellConfig
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.util.BottomNavigationQueueBadge
import io.te2.refapp.analytics.HomeNavigationAnalytics
import io.te2.refapp.home.HomeFragment
import io.te2.refapp.user.AppWearLynxManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.home.model.HomeWebViewDetails

/**
 * Builds the home screen, wiring the home view model's live data and tile clicks
 * to navigation, analytics and the home web views.
 */
class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener, CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {
    private var homeFragment: HomeFragment? = null

    /**
     * Must be assigned by webCamDetailsLiveData before webcamSelectedLiveData emits true. Reading
     * an unassigned lateinit property throws, so the same rule holds for the weather detail below.
     */
    private lateinit var homeWeatherVenueDetail: HomeWebViewDetails
    private lateinit var homeWebcamVenueDetail: HomeWebViewDetails

    private fun setupHome() {
        homeFragment = HomeFragment.newInstance().apply {
            // Runs on every start of the home fragment, so returning to home restores the venue
            // switcher, messages action, map search and bottom bar.
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    showVenueSwitcher()
                    setShowMessagesAction(true)
                    setMapSearchVisible(false)
                    invalidateOptionsMenu()

                    bottomNavigationView?.let { bnv ->
                        val newItem = R.id.action_nav_home
                        bnv.visibility = View.VISIBLE
                        invalidateOptionsMenu()
                        // The home item is re-checked only when it is already the selected id.
                        // Setting isChecked updates the bar without running the selection handler.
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
        mHomeVenueViewModel.eventWrapperSelectedLiveData.observe(this) {
            it?.let { event ->
                events2ViewModel.setSelectedEventFromActivity(event.id)
            }
        }
        mHomeVenueViewModel.messageSelectedLiveData.observe(
            this,
            EventObserver { onMessageSelected(it) }
        )
        mHomeVenueViewModel.openingHoursSelectedLiveData.observe(this) {
            it?.let {
                onOpeningHoursSelected()
            }
        }
        mHomeVenueViewModel.liftsTrailsSelectedLiveData.observe(this) { trigger ->
            trigger?.let {
                // Only a true trigger opens the screen. Null and false are ignored.
                if (it) {
                    openLiftsTrailsFragment()
                }
            }
        }

        // This observer is registered ahead of the webcam selection observer, whose handler reads
        // the value stored here.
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
        // Goes back instead of opening a screen.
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
            // The ski resort check wins if both flags are set. The matching menu id is stored so
            // the bottom bar follows the screen shown.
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
            // This one venue id opens the map in INFO mode instead of the info screen. The info
            // tab is still marked selected.
            if (selectedVenueId == "VRTP_AOS") {
                showMaps(null, true, "INFO")
            } else {
                showInfo()
            }
        }

        mHomeVenueViewModel.onLiveMapAndTrackingTileClick.observe(this) {
            // setupHome217 runs in lifecycleScope, so it is cancelled if the activity is
            // destroyed.
            lifecycleScope.launch {
                OnboardingModule.setupHome217(this@NavigationActivity)
            }
        }

        mHomeVenueViewModel.onFodAndBevOrderBannerClick.observe(this) {
            // Throws if the event carries a null payload.
            FoodAndBevActivity.startActivityFromBanner(this, it!!)
        }

        mHomeVenueViewModel.onHomeVirtualQueueClick.observe(this) {
            // Any other string id is ignored.
            when (it) {
                R.string.home_virtual_queue_sign_in_now -> {
                    lifecycleScope.launch {
                        OnboardingModule.setupHome219(this@NavigationActivity)
                    }
                }

                // Both ids share this branch. Buy opens queue management with BuyConfig, and
                // reserve opens the map.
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
            goToAddTicketManual()
            // Marks the user tab because the add-ticket flow is shown under it.
            bottomNavigationView?.menu?.findItem(R.id.action_nav_user)?.let {
                if (it.isCheckable && !it.isChecked) {
                    it.isChecked = true
                }
            }
        })
        mHomeVenueViewModel.showVirtualQueueBadgeLiveData.observe(this, EventObserver {
            bottomNavigationView?.let { view ->
                if (it) {
                    BottomNavigationQueueBadge.showBadge(view, this, resources)
                } else {
                    // Removes the badge by passing 0 as its second argument.
                    BottomNavigationQueueBadge.removeBadge(view, 0)
                }
            }
        })
        mHomeVenueViewModel.onFoodAndBevHomeCardClick.observe(this) {
        }
    }

    /**
     * The message text is sent as the analytics label, so renaming a string changes what gets
     * reported.
     */
    private fun optionClicked(message: String) {
        BaseApplication.instance.googleAnalytics.onEnhancedHPOptionClicked(message)
    }
}
