package io.te2.refapp

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.renvodex.android.te2.maps.MapsModuleNavigationEvent
import com.renvodex.android.te2.maps.fragment.BasicModalFragment
import com.renvodex.android.te2.maps.fragment.VirtualQueueActivateTooltipFragment
import com.renvodex.android.te2.maps.fragment.VirtualQueueWaitTimeToolTipDialogFragment
import com.renvodex.android.te2.user.activity.SignInActivity
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.PartialActivation
import com.renvodex.te2.core.SuccessfulActivation
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.customtab.displayChromeCustomTab
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.qsmart.QSmartModule
import io.te2.refapp.user.AppWearLynxManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NavigationActivity : BaseNavigationActivity(),
    NavigationListener,
    CarFinderListener,
    CoroutineScope,
    AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    companion object {
        private const val SIGN_IN_REQUEST_CODE = 1
    }

    lateinit var basicModalFragment: BasicModalFragment
    private var pendingUri: Uri? = null
    private var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate? = null
    private var virtualQueueActivateToolTipDialogFragment: VirtualQueueActivateTooltipFragment? = null

    private fun onMapsModuleNavigationEvent(mapsModuleNavigationEvent: MapsModuleNavigationEvent) {
        when (mapsModuleNavigationEvent) {
            MapsModuleNavigationEvent.OnGoToAccountSelected -> showUser()
            is MapsModuleNavigationEvent.OnFastTrackSelected -> handleOnFastTrackSelected(
                mapsModuleNavigationEvent.rideId
            )

            is MapsModuleNavigationEvent.OnVirtualQueueReserveClicked -> {
                mapsModuleNavigationEvent.event.contentIfNotHandled?.let {
                    showVirtualQueueManagement(it)
                }
            }

            is MapsModuleNavigationEvent.OnPoiItemSelected -> {
                mapsModuleNavigationEvent.event.contentIfNotHandled?.let {
                    showPoiDetailFragment(
                        poi = it.first,
                        scrollToSpeedListInterstitial = false,
                        launchedFromOnPoiItemSelected = it.second
                    )
                }
            }

            is MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked -> {
                mapsModuleNavigationEvent.event.contentIfNotHandled?.let {
                    if (it.first.isNotEmpty() && it.second.isNotEmpty()) {
                        googleAnalytics.reportPoiAssociatedEvents(
                            poiId = it.first,
                            poiName = it.second
                        )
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
                if (basicModalFragment.isVisible) return
                basicModalFragment.show(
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
        if (!QSmartModule.isInitialized()) {
            return
        }

        val fastTrackWithRideURL = Uri.parse(QSmartModule.getFastTrackUrl(selectedVenueId))
            .buildUpon()
            .scheme("https")
            .encodedFragment("rides/$rideId")
            .build()
        val authManager = (application as? RefApplication)?.authManager

        if (authManager?.isUserSignedIn == true) {
            navigateToFastTrackUrl(fastTrackWithRideURL)
        } else {
            pendingUri = fastTrackWithRideURL
            val signInIntent = Intent(this, SignInActivity::class.java)
            signInIntent.putExtra(
                "ARG_SIGN_IN_TITLE",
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
            displayChromeCustomTab(activity = this, link = url)
        } else {
            IllegalStateException("navigateToFastTrackUrl called without being signed in!").printStackTrace()
        }
    }

    private fun observeCommerceViewModels() {
        diningFragmentViewModel.onDiningFilterApplied.observe(this) {
            if (it != null) {
                BaseApplication.instance.googleAnalytics.diningFilterApplied(it)
            }
        }
        diningFragmentViewModel.reportFoodAndBevClosedTooltipShown.observe(this) {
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
                    shouldFinish = true
                )
            }
        }
        storeViewModel.productLoginRequiredLiveData.observe(
            this,
            EventObserver {
                val signInIntent = Intent(this, SignInActivity::class.java)
                signInIntent.putExtra(
                    "ARG_SIGN_IN_TITLE",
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
                displayChromeCustomTab(activity = this, link = link)
            }
        )
    }
}
