package io.te2.refapp

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.activities.SeasonPassesActivity
import com.renvodex.android.te2.events.events2.ChooseLocationActivity
import com.renvodex.android.te2.maps.activity.WalkingDirectionsActivity
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.customtab.displayChromeCustomTab
import com.renvodex.te2.core.livedata.Event
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.user.AppWearLynxManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import te2.io.braintree.BrainTreeModule
import te2.io.braintree.BrainTreeRepository
import te2.io.commerce.CommerceRepository
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistory
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryDetailFragment
import te2.io.userpreferences.UserPreferencesRepository
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

class NavigationActivity : BaseNavigationActivity(),
    NavigationListener,
    CarFinderListener,
    CoroutineScope by MainScope(),
    AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    private var pendingUri: Uri? = null
    private val snackNotificationBar = SnackNotificationBar()

    private fun onChooseLocationEvent(activity: NavigationActivity, event: Event<*>?)  {
        // A null event or list starts nothing. The list element type is not checked by the cast.
        val selectedLocation = event?.contentIfNotHandled as List<Any?>?
        selectedLocation?.run { ChooseLocationActivity.startForResult(activity, this) }
    }

    private fun onPostPreferencesEvent(context: Context, activity: NavigationActivity, model: UserPreferencesPluginViewModel, event: Event<Boolean?>?)  {
        val postPreferencesDataError = event?.contentIfNotHandled

        // Only an explicit true shows the dialog; false or null shows nothing.
        if (postPreferencesDataError == true) AlertDialog.Builder(context, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
            .setMessage(activity.getString(R.string.post_preferences_error))
            .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, _ ->
                model.errorOnPostPreferencesDismissed()
                dialog.dismiss()
            }).create().show()
    }

    private fun showOrderHistoryCompletedDetailFragment(orderId: String) {
        val fragTransaction = supportFragmentManager.beginTransaction()
        // Back pops the detail fragment rather than leaving the activity.
        fragTransaction.addToBackStack("OrderHistoryDetailFragment")
        // Animations apply only to operations added after this call, so it must stay before
        // replace.
        fragTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
        fragTransaction.replace(R.id.container, OrderHistoryDetailFragment.newInstance(orderId))
        fragTransaction.commit()
        toolbarInfoLayout?.visibility = View.VISIBLE
        setupVenueTitle(7)
        toolbarDelegate?.showTitle(getString(R.string.order_history_detail), true)
    }

    private fun launchFoodAndBevActivity(order: OrderHistory) {
        val foodAndBevActivityIntent = Intent(this, FoodAndBevActivity::class.java)
        // True only for PENDING orders; every other status sends false.
        foodAndBevActivityIntent.putExtra("FOOD_AND_BEV_ORDER_BANNER_IS_PENDING",
            order.status == OrderHistory.OrderStatus.PENDING)
        foodAndBevActivityIntent.putExtra("FOOD_AND_BEV_ORDER_HISTORY_ORDER_ID",
            order.orderId)
        foodAndBevActivityIntent.putExtra("FOOD_AND_BEV_COMING_FROM_ORDER_HISTORY",
            true)
        startActivity(foodAndBevActivityIntent)
    }

    override fun onStart() {
        super.onStart()
        (application as RefApplication).navigationListener = this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keep the pending URI across activity recreation, so a sign-in result that arrives after
        // a restart can still navigate.
        outState.putParcelable("ARG_URI_WITHOUT_JWT", pendingUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        pendingUri = savedInstanceState.getParcelable("ARG_URI_WITHOUT_JWT")
    }

    override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()
        // Runs on every resume and is cancelled with the activity's lifecycle.
        lifecycleScope.launch {
            if (BaseApplication.instance.defaultsModuleConfig.isThemePark()) {
                if (!UserPreferencesRepository.isUserSignedIn()) {
                    foodAndBeverageViewModel.checkForOrderComplete()
                }
            }
            // The flag is cleared only once the user is signed in, so a signed-out resume leaves
            // it set and the order history refresh is retried on a later resume.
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

        // A null POI id from the location picker starts no walking directions.
        if (requestCode == 248) {
            ChooseLocationActivity.onActivityResultGetSelectedPoiId(requestCode, resultCode, data)?.let {
                startActivity(WalkingDirectionsActivity.createIntent(applicationContext, it))
            }
        }

        if (requestCode == 1) {
            val refApp = (application as? RefApplication)
            val signedIn = refApp?.authManager?.isUserSignedIn == true
            if (signedIn){
                // Sign-in was launched for a pending URI, so a null here after a successful
                // sign-in throws IllegalStateException rather than navigating nowhere.
                checkNotNull(pendingUri) { "Uri not set before being accessed" }.run(::navigateToFastTrackUrl)
            }

        }

        // A missing result still overwrites the nonce and card text with null. Device data is set
        // only when present.
        if (requestCode == 3001) {
            val cardPaymentInfo = BrainTreeRepository.onActivityResult(resultCode, data)
            // Whatever payment the Braintree result gives is stored for checkout; a cancelled or
            // failed result clears it.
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

    private suspend fun setUpCedarFairPluginModules() {
        val seasonPassModule = SeasonPassModule.getInstanceAsync()
        seasonPassModule.retrieveVenueData()

        // Bound to this activity's lifecycle, so updates stop once it is destroyed.
        ticketsViewModel?.selectedLegacyPassesLiveData?.observe(this, Observer<Void> {
            showSeasonPass()
        })
    }

    override fun showSeasonPass() {
        startActivity(SeasonPassesActivity.newIntent(this))
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        userOptionSelected("Season Passes", false, null)
    }

    override fun showFunPix() {
        displayChromeCustomTab(getString(R.string.funpix_url))
        userOptionSelected(getString(R.string.funpix_plugin_title), false, null)
    }

    override fun showRideReadyNotification(reservationId: String?, venueId: String?, poiId: String?, message: String?) {
        // Posted to the UI thread because this may be called from another thread.
        runOnUiThread {
            // Only show the notification if the current venue and the passed in venue id are the same.
            if (selectedVenueId == venueId) {
                // Both ids are required; otherwise no snackbar is shown.
                if (!poiId.isNullOrEmpty() && !reservationId.isNullOrEmpty()) {
                    var view: ViewGroup? = findViewById(R.id.navigation_coordinator_layout)
                    if (view == null) {
                        // Without the coordinator layout, the first child of the content view
                        // hosts the snackbar. If neither is found, nothing is shown.
                        view = findViewById<ViewGroup?>(android.R.id.content)?.getChildAt(0) as? ViewGroup
                    }
                    view?.run {
                        // Without a message, the button label doubles as the message.
                        val messageToShow = message ?: getString(R.string.virtual_queue_redeemable_reservation_value_label)
                        snackNotificationBar.show(
                            this,
                            messageToShow,
                            getString(R.string.virtual_queue_redeemable_reservation_value_label),
                            { selectPOI(poiId) }
                        )

                        // Auto-dismiss after 10000 ms, i.e. 10 s. Created inside runOnUiThread, so
                        // it posts to the main looper.
                        Handler().postDelayed({
                            snackNotificationBar.dismiss()
                        }, 10000 /* delay */)
                    }
                }
            }
        }
    }

    private fun showReservationExpiringSoonNotification(reservationId: String?, venueId: String?, poiId: String?, message: String?) {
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
                            { selectPOI(poiId) }
                        )

                        // Auto-dismiss after 10 s, posted to the main looper.
                        Handler().postDelayed({
                            snackNotificationBar.dismiss()
                        }, 10000 /* delay */)
                    }
                }
            }
        }
    }
}
