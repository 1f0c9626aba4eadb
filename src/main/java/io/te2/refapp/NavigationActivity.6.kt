package io.te2.refapp

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.livedata.EventObserver
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.notifications.NotificationBar
import io.te2.defaults.util.BottomNavigationBadgeView
import io.te2.defaults.util.BottomNavigationQueueBadge
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.tickets.TicketsViewModelObservers
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.addTickets.TooltipDontSeeTicketHelpFragment
import io.te2.tickets.ticketDetails.TicketPagerFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import te2.io.commerce.fragment.ChooseMenuFragment

class NavigationActivity : BaseNavigationActivity(),
    NavigationListener, CarFinderListener, CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(this)

    private var showAddTicketSnackBar: String? = null


    // Opens the food and beverage store when a base URL is configured, otherwise the menu picker.
    private fun onSetupHomeResult(v: Void?) {
        val foodAndBevStoreBaseUrl = RemoteConfigRepository.getFoodAndBevStoreBaseURL()
        // An empty base URL falls back to the in-app menu picker.
        if (foodAndBevStoreBaseUrl.isNotEmpty()) {
            continueToFoodAndBevChromeCustomTab(foodAndBevStoreBaseUrl, RemoteConfigRepository.isFoodAndBevUserSignInRequired())
        } else {
            val fragment = ChooseMenuFragment.newInstance()
            supportFragmentManager.beginTransaction().run {
                // The back-stack entry makes back return from the menu picker. The pop-exit
                // animation slides it out to the right.
                addToBackStack(ChooseMenuFragment::class.java.name)
                setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.slide_out_right)
                replace(R.id.container, fragment)
                commit()
            }
        }
    }

    private fun loadUserPreferencesVenueData() {
        // Badge index 3 is cleared right away, before the coroutine runs.
        bottomNavigationView?.let { BottomNavigationBadgeView.removeBadge(it, 3) }
        launch {
            try {
                Log.d(
                    NavigationActivity::class.java.simpleName,
                    "user preferences successfully loaded"
                )

                // Entitlement and preference checks run only for signed-in users. Any exception
                // they throw is logged here and not rethrown.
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
        baseNavigationActivityViewModel?.inAppNotificationLiveData?.observe(
            this,
            { data ->
                data?.let { notification ->
                    val messagesModuleFragment =
                        supportFragmentManager.findFragmentByTag("MessagesModuleFragment")

                    // When the messages fragment is attached, the snackbar is skipped. The early
                    // return also skips updateBadgeCounter below.
                    if (messagesModuleFragment != null && messagesModuleFragment.isAdded) {
                        // we are in messages you fragment, no need for alert
                        return@observe
                    }

                    notification.run {
                        // If the coordinator layout is absent, the snackbar goes into the first
                        // child of the content view. If neither is found, no snackbar is shown,
                        // but the badge count is still updated.
                        val coordinatorView =
                            findViewById<ViewGroup>(R.id.navigation_coordinator_layout)
                                ?: (findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as ViewGroup?)
                        coordinatorView?.run {
                            val notificationBar = NotificationBar()
                            notificationBar.showSnackBar(
                                this,
                                notification,
                                this@NavigationActivity
                            ) {
                                // The bar is dismissed before the notification is handled, so the
                                // snackbar does not stay on top of whatever screen that opens.
                                notificationBar.dismissSnackBar()
                                handleInAppNotification(notification)
                            }
                        }

                        updateBadgeCounter()
                    }
                }
            }
        )

        if (BaseApplication.getInstance().defaultsModuleConfig.isIdentityEnabled) {
            observeUserViewModel()
        }
        // The tickets view model is fetched and observed only when ticketing is enabled. Otherwise
        // mTicketsViewModel stays null.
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

    private var mTicketsViewModel: TicketsViewModel? = null

    private fun observeTicketsViewModel(ticketsViewModel: TicketsViewModel) {
        TicketsViewModelObservers(this, ticketsViewModel,
            { this.showUser() },
            { goToAddTicketManual(it) }, null
        )

        ticketsViewModel.addTicketResponseLiveData.observe(this) { addTicketStatusData ->
            if (addTicketStatusData.first) { // isSuccess
                sendGAEvent("Me - Add Ticket", "Add Ticket Success", null)
                addTicketStatusData.second?.let {
                    showAddTicketSnackBar = it
                }
                showUser()
                // The review prompt is shown only for the VRTP client flavor.
                if(FlavorManager.isTargetClient(FlavorManager.Client.VRTP))
                    askForReview()
            } else {
                // An empty string records a failed add. On success, a null message leaves the
                // previous value unchanged, because only non-null values are assigned.
                showAddTicketSnackBar = ""
                sendGAEvent("Me - Add Ticket", "Add Ticket Failure", null)
            }
        }

        ticketsViewModel.selectedTicketLiveData.observe(this) { selectedTicket ->
            TicketPagerFragment.attachFragment(
                supportFragmentManager,
                R.id.container
            )
            // A null ticket here throws, after the pager fragment has already been attached.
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
            // Dismissing the photo screen goes through back handling, which pops whatever is on
            // top.
            onBackPressed()
        })

        ticketsViewModel.previewPhotoShownLiveData.observe(this, EventObserver {
            showTitleWithColor(getString(R.string.ticket_preview_photo), true, colorPrimary)
            // The bottom navigation is hidden while the photo preview is shown.
            bottomNavigationView?.visibility = View.GONE
        })

        ticketsViewModel.passPhotoEventLiveData.observe(this) {
            sendGAEvent(eventCategory = it.eventCategory, eventAction = it.eventAction.actionName, eventLabel = it.eventLabel)
        }
    }

    private fun observeMapsModuleViewModel() {
        mapsModuleViewModel.run {
            mapsModuleNavigationEventLiveData.observe(this@NavigationActivity) { event ->
                handleMapsModuleNavigationEvent(event)
            }

            screenFirebaseAnalyticsEventLiveData.observe(this@NavigationActivity, EventObserver {
                firebaseAnalytics.setCurrentScreen(this@NavigationActivity, it, null)
            })

            locationCheckRequestedLiveData.observe(this@NavigationActivity, EventObserver {
                locationCheck(this@NavigationActivity, it)
            })

            // true shows the queue badge, and false removes the badge at index 0.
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

}
