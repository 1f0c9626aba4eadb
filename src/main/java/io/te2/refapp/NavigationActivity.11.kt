package io.te2.refapp

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.snackbar.Snackbar
import com.renvodex.android.te2.maps.fragment.PoiDetailFragment
import com.renvodex.android.te2.maps.mapx.MapXFragment
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.user.navigation.UserModuleScreen
import com.renvodex.te2.core.carfinder.CarFinderListener
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.util.FragmentUtil
import io.te2.refapp.analytics.HomeNavigationAnalytics
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.user.AppWearLynxManager
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import te2.io.commerce.fragment.ChooseMenuFragment
import te2.io.commerce.fragment.StoreFragment
import te2.io.userpreferences.UserPreferencesRepository

class NavigationActivity :
    BaseNavigationActivity(),
    NavigationListener, CarFinderListener, CoroutineScope,
    AppWearLynxManager.WearLynxModuleAppRepositoryBridge {
    private var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate? = null
    private var transientBottomSnackBar: Snackbar? = null

    private fun observeFastTrackViewModel(savedInstanceState: Bundle?) {
        if (getRemoteIsFastTrackEnabled()) {
            observe(
                fastTrackViewModel.getFastTrackEntitlements()
            ) { entitlements ->
                UserPreferencesRepository.setHasEntitlements(!entitlements.isNullOrEmpty())
                // Entitlements are only rechecked for signed-in users.
                if (BaseApplication.instance.authManager.isUserSignedIn) {
                    userPreferencesPluginViewModel.checkForEntitlements()
                }
            }
            observe(
                fastTrackViewModel.reservationExpiringSoon
            ) { event ->
                val reservation = event.peekContent().activeReservations.first()
                val useByTime = reservation.useByTime
                // java.time is only available from API 26, Joda-Time is used below that
                val formattedTime = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // ZonedDateTime.parse needs an ISO-8601 string with an offset or zone, such as
                    // "2020-05-01T15:45:00-04:00", and throws DateTimeParseException otherwise.
                    val time = ZonedDateTime.parse(useByTime)
                    // "hh:mm a" is a 12-hour clock with a zero-padded hour and a marker, so 15:45
                    // becomes "03:45 PM".
                    DateTimeFormatter.ofPattern("hh:mm a").format(time)
                } else {
                    // Joda's DateTime(Object) parses the same ISO string and gives the same "hh:mm
                    // a" output shape.
                    DateTime(useByTime).toString(DateTimeFormat.forPattern("hh:mm a"))
                }
                // The resource is filled positionally: guest count, then queueing POI name, then
                // the formatted time.
                val message = getString(R.string.virtual_queue_reservation_expiring_soon_label).format(
                    reservation.guestCount,
                    event.peekContent().queueingPoi?.name,
                    formattedTime
                )
                showReservationExpiringSoonNotification(
                    reservation.id,
                    BaseApplication.instance.currentVenueId,
                    event.peekContent().poi?.id,
                    message
                )
            }
        }
    }

    override fun showCommerce(continueToChooseAMenu: Boolean) {
        // The transient snackbar is hidden whenever another section is shown.
        transientBottomSnackBar?.view?.visibility = View.GONE
        setSelectedMenuItemId(R.id.action_nav_commerce)
        val fragment = setupCommerce(continueToChooseAMenu)

        // The store fragment goes on the back stack under "StoreFragment", so back returns to the
        // previous screen.
        if (!fragment.isAdded) {
            showLogo(false)
            supportFragmentManager.beginTransaction()
                .addToBackStack("StoreFragment")
                .replace(R.id.container, fragment)
                .commit()
            setShowMessagesAction(true)
            invalidateOptionsMenu()
            setupVenueTitle(View.GONE)
        } else if (fragment.isAdded) {
            supportFragmentManager.beginTransaction().show(fragment)
        }

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Store,
            venueIdToTrack, isUserInVenue(),
            ""
        )
    }

    private fun setupCommerce(continueToChooseAMenu: Boolean = false): StoreFragment {
        val enabledReserveDining = RemoteConfigRepository.isReserveDiningEnabled()
        val phoneNumberCollectionEnabled = RemoteConfigRepository
            .isFoodAndBevUserSignInRequired()

        val foodAndBevStoreBaseURL = RemoteConfigRepository.getFoodAndBevStoreBaseURL()
        val reserveDiningBaseURL = RemoteConfigRepository.getDiningReservationBaseURL()

        val fragment = StoreFragment.newInstance(
            canFoodAndBev = RemoteConfigRepository.isFoodAndBeverageEnabled(),
            continueToChooseAMenu = continueToChooseAMenu,
            reserveDining = enabledReserveDining,
            fnbUrl = foodAndBevStoreBaseURL,
            diningURL = reserveDiningBaseURL,
            phoneNumberCollection = phoneNumberCollectionEnabled
        )
        // The observer belongs to this fragment instance. ON_START fires on every start, including
        // a return from the back stack, so the toolbar and bottom navigation are restored each
        // time. Removing it on ON_DESTROY stops it outliving the fragment.
        fragment.lifecycle.addObserver(
            object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_START -> {
                            // The title depends on the child in fragment_container. A
                            // ChooseMenuFragment gets the "Order now" title. Any other child, or
                            // none, hides the logo.
                            val isChooseMenuFragment = if (
                                source is StoreFragment &&
                                source.childFragmentManager.fragments.isNotEmpty()
                            ) {
                                val host = source.childFragmentManager.findFragmentById(
                                    R.id.fragment_container
                                )
                                host is ChooseMenuFragment
                            } else {
                                false
                            }

                            if (isChooseMenuFragment) {
                                getToolbarDelegate()?.showTitle("Order now", true)
                            } else {
                                showLogo(false)
                            }
                            setShowMessagesAction(true)

                            if (bottomNavigationView != null) {
                                bottomNavigationView?.visibility = View.VISIBLE
                                invalidateOptionsMenu()

                                val btn =
                                    bottomNavigationView?.menu?.findItem(R.id.action_nav_commerce)
                                // The commerce tab is only checked when it can be and is not
                                // already, so the selection stays in step with the shown screen.
                                if (btn != null && btn.isCheckable && !btn.isChecked) {
                                    btn.isChecked = true
                                }
                            }
                        }

                        Lifecycle.Event.ON_DESTROY -> {
                            fragment.lifecycle.removeObserver(this)
                        }

                        else -> {
                            // no op
                        }
                    }
                }
            }
        )
        return fragment
    }

    override fun showMessages() {
        super.showMessages()
        transientBottomSnackBar?.view?.visibility = android.view.View.GONE

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.MessagesList,
            venueIdToTrack,
            isUserInVenue(),
            ""
        )
    }

    /**
     * A deep-link resort GUID is resolved to a venue id through AppWearLynxManager.
     */
    override fun getSelectedVenueIdFromDeepLinkResortGuid(resortGuid: String): String {
        return AppWearLynxManager.getVenueIdFromResortGuid(resortGuid)
    }

    fun showLiveMapAndTracking(
        startTracking: Boolean,
        fromDeepLink: Boolean = false,
        groupGuid: String = ""
    ) {
        // Only these two venue ids change the current resort. Any other venue leaves it as it is.
        if (BaseApplication.instance.selectedVenueId == "ALT_BBM_BM" ||
            BaseApplication.instance.selectedVenueId == "ALT_BBM_SS"
        ) {
            if (BaseApplication.instance.selectedVenueId == "ALT_BBM_SS") {
                AppWearLynxManager.setCurrentResort("ALT_BBM_SS")
            } else if (BaseApplication.instance.selectedVenueId == "ALT_BBM_BM") {
                AppWearLynxManager.setCurrentResort("ALT_BBM_BM")
            }
        }

        var fragment: Fragment? = null
        if (fragment != null) {
            if (supportFragmentManager.findFragmentById(R.id.container) != null) {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                val keyFragment1 = supportFragmentManager.findFragmentById(R.id.container)
                fragmentTransaction.remove(keyFragment1!!).commit()
            }
        }

        fragment = AppWearLynxManager.getWearLynxFragment(startTracking)
        AppWearLynxManager.setNavigationDelegate(fragment)

        // The tracking fragment replaces the container only when it is not already there, and the
        // permission prompt follows only that replace.
        if (!AppWearLynxManager.isWearLynxFragment(supportFragmentManager.findFragmentById(R.id.container))) {
            if (fragment != null) {
                FragmentUtil.replaceFragment(this, fragment, 0, true)
                showPermission()
            }
        }

        if (fromDeepLink) {
            if (fragment != null) {
                // If tracking is on inside an active group, the user must confirm. Yes stops
                // tracking and then joins the invited group, and cancel leaves both unchanged.
                // Otherwise the invite is applied directly.
                if (AppWearLynxManager.isTrackingOn() == true && AppWearLynxManager.isTheGroupActive() == true) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.title_leave_group)
                        .setMessage(R.string.message_leave_group)
                        .setPositiveButton(R.string.yes_cta) { dialog, which ->
                            AppWearLynxManager.stopTracking()
                            AppWearLynxManager.setCurrentGroupGuidToInvitedUser(
                                fragment,
                                groupGuid
                            )
                        }
                        .setNegativeButton(R.string.cancel_cta, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                } else {
                    AppWearLynxManager.setCurrentGroupGuidToInvitedUser(
                        fragment,
                        groupGuid
                    )
                }
            }
        }

        // The title is set on every call, even when the container already held the tracking
        // fragment.
        getToolbarDelegate()?.showTitle(getString(R.string.nav_tile_trail_map), true)
    }

    override fun getRemoteIsFastTrackEnabled(): Boolean {
        return RemoteConfigRepository.isFastTrackEnabled()
    }

    override fun showMaps(poiId: String?, showListView: Boolean, targetCategory: String?) {
        transientBottomSnackBar?.view?.visibility = View.GONE
        setSelectedMenuItemId(R.id.action_nav_map)
        val navHost = NavHostFragment.create(
            R.navigation.map_module_navigation
        )
        val args = navHost.arguments
        // The values go into the arguments bundle that NavHostFragment.create built. A null poiId
        // or targetCategory is stored as a null entry.
        args?.putString("target_category", targetCategory)
        args?.putString("poi_id", poiId)
        args?.putBoolean("show_list_view", showListView)

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in_anim, R.anim.fade_out_anim,
                R.anim.fade_in_anim, R.anim.fade_out_anim
            )
            .addToBackStack(MapXFragment::class.java.name)
            .replace(R.id.container, navHost, "MapXFragment")
            .commit()

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Map,
            venueIdToTrack, isUserInVenue(),
            ""
        )

        getToolbarDelegate()?.setupMapsToolbar()
    }

    /**
     * This acts only while the map host is visible. A visible MapXFragment half-expands its sheet,
     * a visible PoiDetailFragment handles it as a back press, and any other destination is
     * ignored.
     */
    override fun halfExpandBottomSheetMap() {
        val navHostFragment = supportFragmentManager
            .findFragmentByTag("MapXFragment") as NavHostFragment?
        if (navHostFragment != null) {
            if (navHostFragment.isVisible) {
                when (val fragment = navHostFragment.childFragmentManager.primaryNavigationFragment) {
                    is MapXFragment -> {
                        if (fragment.isVisible) {
                            fragment.halfExpandBottomSheetMap()
                        }
                    }
                    is PoiDetailFragment -> {
                        if (fragment.isVisible) {
                            fragment.onBackPressedPoiDetail()
                        }
                    }
                }
            }
        }
    }

    override fun showInfo() {
        super.showInfo()
        transientBottomSnackBar?.view?.visibility = android.view.View.GONE

        val venueIdToTrack = selectedVenueId

        HomeNavigationAnalytics.sendHomeAnalyticsItem(
            this,
            HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Info,
            venueIdToTrack, isUserInVenue(),
            ""
        )
    }

    /**
     * When there is no current venue value, the user is treated as outside the venue.
     */
    private fun isUserInVenue(): Boolean {
        // 616 is the boundary transition reported while the user is inside the venue
        val isInVenue = CurrentVenueIdLiveData.getInstance().value
            ?.boundaryTransition == 616

        return isInVenue
    }

    override fun showUserModuleScreen(screen: UserModuleScreen) {
        getUserModuleNavigationDelegate()?.showScreen(screen)
    }
}
