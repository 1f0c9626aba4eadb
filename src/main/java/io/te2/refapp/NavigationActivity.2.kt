package io.te2.refapp

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.renvodex.android.te2.messages.MessagesModule
import com.renvodex.android.te2.user.UserModule
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.livedata.EventObserver
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.util.BottomNavigationBadgeView
import io.te2.qsmart.purchase.VqCheckoutFragment
import io.te2.qsmart.purchase.VqPurchaseCompleteFragment
import io.te2.refapp.connectivity.ConnectivityViewModel
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.permissions.BackgroundLocationPermissionsNotificationSnackBar
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.TicketsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import te2.io.braintree.BrainTreeRepository
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryFragment
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryPluginViewModel
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryViewModel
import te2.io.userpreferences.edit_answers.EditPreferenceFragment

class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener, CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {
	private var mTicketsViewModel: TicketsViewModel? = null
	override var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate? = null
	private val questionsAreMissingAnAnswerObserver: EventObserver<Boolean>

	override fun onCreate(savedInstanceState: Bundle?) {
		// The trace starts before super.onCreate so the base activity's setup is timed too. It is
		// stopped at the end of this method, or just before the throw below if no application is
		// attached.
		val trace = FirebasePerformance.startTrace("NavActivityOnCreateTrace")
		super.onCreate(savedInstanceState)
		initReviews()
		toolbarDelegate = ToolBarDelegateImpl(this, appBarLayout,
				toolbar, toolbarInfoLayout,
				bottomNavigationView, toolbarLogo, venueTitleLayout,
				venueTitleText, toolbarLogo, colorPrimary)

		setMultiVenueToolbarLogo()

		setupMessagesModule()

		setupModules()

		setupVenueTitle(getSelectedMenuItemId())

		// The venue name shows only if the view exists, the app is multi-venue and the config flag
		// is on. Otherwise it keeps its layout visibility.
		if (venueTitleText != null && BaseApplication.getInstance().isMultiVenue && BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
			venueTitleText?.visibility = View.VISIBLE
			venueTitleText?.text = BaseApplication.getInstance().mSelectedVenueName
		}

		// Home is shown only on first creation. After recreation the fragment manager restores the
		// previous fragment, and adding home again would replace it.
		if (savedInstanceState == null) {
			showHome(false)
		}

		// When ticketing is disabled by remote config, mTicketsViewModel stays null.
		if (RemoteConfigRepository.isTicketingEnabled()) {
			mTicketsViewModel = ViewModelProviders.of(this).get(TicketsViewModel::class.java)
		}

		setUpViewModelObservers()

		connectivityViewModel = ViewModelProviders.of(this).get(ConnectivityViewModel::class.java)
				.also { observeConnectivityViewModel(it, this) }

		lifecycleScope.launch {
			runOnCreateTasks()
		}

		events2ViewModel.showPoiWalkingPoiPickerLiveData.observe(this) {
			if (it.isWalking) {
				// A false result means no picker was shown, so validation continues immediately
				// instead of waiting for a picker choice.
				if (!this.showWalkingPoiPicker()) {
					it.doAfterValidation()
				}
			} else {
				it.doAfterValidation()
			}
		}

		userPreferencesPluginViewModel.showPreferencesSnackBarLiveData.observe(this, questionsAreMissingAnAnswerObserver)

		userPreferencesPluginViewModel.launchEditPreferenceFragmentLiveData.observe(this, EventObserver { question ->
			supportFragmentManager.beginTransaction().run {
				addToBackStack("EditPreferenceFragment")
				setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down)
				replace(R.id.container, EditPreferenceFragment.newInstance(question, selectedVenueId))
				commit()
			}
			setupVenueTitle(7)
		})

		userPreferencesPluginViewModel.errorOnPostPreferencesOccurredLiveData.observe(this) {
			this.showPostPreferencesError(this, userPreferencesPluginViewModel)
		}

		userPreferencesPluginViewModel.notifyDataSetPluginChangedLiveData.observe(this, EventObserver {
			notifyPluginDataSetChanged()
		})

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

		ViewModelProviders.of(this).get(OrderHistoryPluginViewModel::class.java).run {
			seeAllOrdersHistoryLiveData.observe(this@NavigationActivity, EventObserver {
				supportFragmentManager.beginTransaction().run {
					addToBackStack("OrderHistoryFragment")
					setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					replace(R.id.container, OrderHistoryFragment.newInstance())
					commit()
				}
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

		// Clicks from this view model are routed exactly like the plugin's, so either source opens
		// the same detail screen or food and beverage activity.
		ViewModelProviders.of(this).get(OrderHistoryViewModel::class.java).run {
			orderHistoryCompletedClickedLiveData.observe(this@NavigationActivity, EventObserver {
				showOrderHistoryCompletedDetailFragment(it)
				CommerceAnalytics.reportOrderHistoryCompletedOrderViewed()
			})

			orderHistoryPendingClickedLiveData.observe(this@NavigationActivity, EventObserver {
				launchFoodAndBevActivity(it)
			})
		}

		handleIfPushMessage()

		// The account check runs once per fresh launch, not on recreation. launchWhenResumed holds
		// it until the activity is resumed.
		if (savedInstanceState == null) {
			lifecycle.coroutineScope.launchWhenResumed {
				UserModule.getInstance().ensureUserAccountIsComplete(this@NavigationActivity)
			}
		}

		virtualQueueManagementViewModel?.vqAddOnUpgradeSelectedLiveData?.observe(this, EventObserver {
			supportFragmentManager.beginTransaction().run {
				addToBackStack("VqCheckoutFragment")
				setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_bottom)
				replace(R.id.container, VqCheckoutFragment.newInstance(it))
				commit()
			}
			toolbarDelegate?.showTitle(getString(R.string.food_and_bev_billing_checkout), true, false)
		})

		vqCheckoutViewModel?.completePurchaseClickedLiveData?.observe(this, EventObserver {
			// The top back-stack entry is popped synchronously before the completion screen is
			// added. That way Back from the completion screen does not return to the checkout.
			supportFragmentManager.popBackStackImmediate()
			supportFragmentManager.beginTransaction().run {
				addToBackStack("VqCheckoutFragment")
				setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_bottom)
				replace(R.id.container, VqPurchaseCompleteFragment.newInstance("", ""))
				commit()
			}
			toolbarDelegate?.showTitle(getString(R.string.vq_purchase_complete_title), false, false, true)
		})

		vqCheckoutViewModel?.addAPurchaseCardClickedLiveData?.observe(this, EventObserver { (price, token) ->
			BrainTreeRepository.startBrainTreeForResult(this, price, token)
		})

		if (FlavorManager.isTargetClient(FlavorManager.Client.CEDARFAIR)) {
			// This runs in the activity's own CoroutineScope. Failures are logged and sent to
			// Crashlytics rather than rethrown, so a plugin setup error cannot crash the activity.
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

			// Background location is a separate permission only from Android 10 (Q), so older
			// devices never see this prompt.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@launchWhenResumed

			if (MessagesModule.shouldShowBackgroundLocationPermissionsPrompt(this@NavigationActivity)) {
				BackgroundLocationPermissionsNotificationSnackBar.showIncompletePreferencesNotification(
						this@NavigationActivity,
						findViewById(R.id.container),
						this@NavigationActivity::onBackgroundLocationPromptAccepted,
						this@NavigationActivity::onBackgroundLocationPromptDismissed)
			}
		}

		// The deep link is handled only when the extra is present.
		if (intent.getStringExtra("NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT") != null) {
			handleUri(Uri.parse(intent.getStringExtra("NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT")), null)
		}

		// Set the correct class to go to when tracking tapped
		if (((application ?: throw NullPointerException("null cannot be cast to non-null type io.te2.refapp.RefApplication")
						.also {
							// This stop runs only when application is null, so the trace still
							// closes before the exception leaves onCreate.
							trace.stop()
						}) as RefApplication).isMultiVenue) {
			AppWearLynxManager.setTrackingNotificationActionClass(MultiVenueHomeActivity::class.java)
		} else {
			AppWearLynxManager.setTrackingNotificationActionClass(NavigationActivity::class.java)
		}
		// This activity implements the bridge interface and serves as the data source.
		AppWearLynxManager.setDataRetriever(this)
		trace.stop()
	}

	lateinit var connectivityViewModel: ConnectivityViewModel
}
