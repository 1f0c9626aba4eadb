package io.te2.refapp

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.renvodex.android.te2.maps.fragment.MarketingInfoFragment
import com.renvodex.te2.core.MessageHolder
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.Option
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.VQNotificationConfig
import com.renvodex.te2.core.tickets.entity.PhotoRef
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.multivenue.MultiVenueDataInteractor
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.ticketDetails.TakePhotoFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.util.ContentUtil
import java.util.concurrent.TimeoutException

class NavigationActivity : BaseNavigationActivity(),
		NavigationListener,
		CarFinderListener,
        CoroutineScope,
        AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

	companion object {

        private const val TAG = "NavigationActivity"

        private const val ARG_CAR_POSITION = "car_position"
        const val ARG_FROM_MAP_NAV = "from_map_nav"
		private const val ARG_EVENT_ID = "event_id"
		const val INTENT_EXTRA_START_ACTIVITY_TAB = "start_activty_tab"
		const val NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT: String = "NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT"

      /**
        * Start from a Virtual Queue push notification click.
        */
		@SuppressLint("Override")
		fun startActivityFromVirtualQueuePushNotification(context: Context, reservationId: String?) {

			val intent = Intent(context, NavigationActivity::class.java).apply {
				putExtra(INTENT_EXTRA_RESERVATION_ID, reservationId)
				// Any activities above an existing NavigationActivity in the task are closed.
				flags = FLAG_ACTIVITY_CLEAR_TOP
			}

			context.startActivity(intent)
		 }


        fun startWithLiveTracking(ctx: Context, poiId: String?, deeplink: String?): Intent {
            //This intent filter used to detect that intent is a deeplink intent to open live tracking
            val intent = startWithLiveTracking(ctx, poiId)
            // handleUri reads this extra back to take the group GUID from this deep link.
            intent.putExtra(NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT, deeplink)
            return intent
        }
	}

	/**
	 * Opens the URL of a tag: Fast Track Marketing links are shown in-app on the VRTP flavor,
	 * other "webview" links are shown in a custom tab.
	 */
	private fun supportNonAppNavLink(tag: Tag, containerViewId: Int, supportFragmentManager: FragmentManager){
		val action = tag.action
		var webview = true
		// A tag without an action or a URL option does nothing.
		val url = action?.options?.get(Option.URL.value) ?: return

		if (FlavorManager.isTargetFlavor(FlavorManager.Flavor.VRTP)){
			val deeplink = DeepLinkFactory.createDeepLinkFromUrlString(url)
			// Only a FastTrackMarketing link suppresses the custom tab. Other deep links on VRTP
			// still fall through to the webview check.
			when(deeplink) {
				is DeepLinkFactory.DeepLink.FastTrackMarketing -> {
					navigateToFastTrackMarketing(containerViewId,
							url,
							supportFragmentManager)
					webview = false
				}
			}
		}

		// A null result from checkAndCreatePdfUrl returns without opening a tab.
		if (action.module == "webview" && webview) showCustomTab(ContentUtil.checkAndCreatePdfUrl(url) ?: return)
	}

	private fun navigateToFastTrackMarketing(
			containerViewId: Int,
			url: String,
			supportFragmentManager: FragmentManager
	) {

		// A container id of 0 means the default R.id.container.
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

		toolbarInfoLayout?.visibility = View.INVISIBLE
	}

	private fun showTakePhotoOrChoosePhoto(takePhoto: Boolean, photoRef: PhotoRef?) {
		val fragment = TakePhotoFragment.newInstance(takePhoto, photoRef)
		// The observer is added before the commit so it sees the fragment's first ON_START. The
		// title and logo are set on every start, and the bottom navigation is hidden on every
		// resume.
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
			// The prefix is matched against the whole URI string, not just its scheme part.
			if (scheme.startsWith(accessoPaymentScheme)) {
				val hierarchical = appUri.isHierarchical
				val authId = appUri.getQueryParameter("authId")
				val action = appUri.getQueryParameter("action")
				// PaymentComplete needs both a hierarchical URI and an authId. "Cancel" reopens
				// food and beverage without completing an order. Any other payment link shows a
				// dialog with the URI's parts.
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
                // With path segments [a, b, c] where a starts with the live tracking scheme, b is
                // the resort GUID and c is the group GUID.
                if (fullPath[0].startsWith(wlLiveTrackingScheme)) {
                    // Live tracking link: the last two path segments are the resort GUID and the group GUID
                    val resortGuid = fullPath[fullPath.size - 2]
                    var groupGUID = fullPath[fullPath.size - 1]
                    // An unknown resort GUID only shows a generic error dialog. No navigation
                    // happens.
                    if (getSelectedVenueIdFromDeepLinkResortGuid(resortGuid) == null){
                        AlertDialog.Builder(ctx)
                            .setMessage(R.string.error_unknown_problem)
                            .setPositiveButton(android.R.string.ok) { _, _ -> }
                            .show()
                    } else {
                        val resortId = getSelectedVenueIdFromDeepLinkResortGuid(resortGuid) ?: ""
                        // A link for a venue other than the selected one goes to
                        // MultiVenueHomeActivity with the full URI, and this activity finishes.
                        if (getSelectedVenueId() != resortId) {
                            //Launch this venue
                            startActivity(MultiVenueHomeActivity.newIntentToLaunchVenue(ctx, appUri.toString(), resortId))
                            finish()
                        } else {
                            showHome(shouldAnimate = false)
                            // lifecycleScope cancels this coroutine when the activity is
                            // destroyed, so the sign-in and registration waits never outlive it.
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

                                    // A WearLynx deep link on the activity intent takes priority:
                                    // its last path segment replaces the group GUID read from this
                                    // URI's path.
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
                                    // Only a TimeoutException shows a snackbar. Any other
                                    // exception ends the coroutine with home already shown and no
                                    // message to the user.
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
                    var firstSegment: String? = fullPath[0]
                    var secondSegment: String? = fullPath[1]
                    // When the first segment is not a known route and the path has three or more
                    // segments, the route is read one place later, so "/x/map/42" opens the map
                    // for "42". With only two segments the unknown first segment reaches the else
                    // branch and is only logged.
                    if (firstSegment != null && firstSegment != "map" && firstSegment != "event" && firstSegment != "product" && firstSegment != "message" && firstSegment != "vq_management_screen") {
                        if (fullPath.size >= 3) {
                            firstSegment = fullPath[1]
                            secondSegment = fullPath[2]
                        }
                    }
                    when (firstSegment ?: "") {
                        "product" -> showProductView(secondSegment)
                        "map" -> showMaps(secondSegment, false, null)
                        "event" -> showEvents(secondSegment)
                        "message" -> {
                            extras?.also {
                                val message: Message? = it.getParcelable("INTENT_EXTRA_MESSAGE_ID")
                                message?.let { msg ->
                                    val venueId = msg.venueId
                                    // The message's venue becomes the selected venue both here and
                                    // in BaseApplication. The changed flag is raised only when it
                                    // differs from the current selection.
                                    venueId?.run {
                                        if (this != getSelectedVenueId()) {
                                            setVenueHasChanged(true)
                                        }

                                        setSelectedVenueId(this)
                                        BaseApplication.getInstance().selectedVenueId = this
                                    }
                                    // The toolbar venue name is updated only in multi-venue apps
                                    // with showVenueNameInToolbar enabled.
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
                            val reservationId =
                                extras?.getString("INTENT_EXTRA_RESERVATION_ID") ?: ""
                            showVirtualQueueManagement(
                                VQNotificationConfig(
                                    reservationId,
                                    extras?.getString("INTENT_EXTRA_POI_ID")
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

		// The reservation and message extras are checked independently, so an intent carrying both
		// opens virtual queue management and then the message.
		intent.extras?.run {
			getString("INTENT_EXTRA_RESERVATION_ID")?.let {
				showVirtualQueueManagement(VQNotificationConfig(intent.extras?.getString("INTENT_EXTRA_POI_ID") ?: "", it))
			}
		}

		intent.extras?.run {

		   getParcelable<Message>("INTENT_EXTRA_MESSAGE_ID")?.let {

				if (it.venueId != getSelectedVenueId()) {

					setVenueHasChanged(true)
				}

				// The message is stored in MessageHolder before onMessageSelected is called.
				MessageHolder.setMessage(it)

				onMessageSelected(it)
			}
		}
	}



}
