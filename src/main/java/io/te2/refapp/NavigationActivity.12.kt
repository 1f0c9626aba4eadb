package io.te2.refapp

import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.snackbar.Snackbar
import com.renvodex.android.te2.user.UserModuleSplashFragmentArgs
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.model.Poi
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.multivenue.MultiVenueDataInteractor
import io.te2.defaults.util.BottomNavigationBadgeView
import io.te2.refapp.analytics.HomeNavigationAnalytics
import io.te2.refapp.home.HomeFragment
import io.te2.refapp.user.AppWearLynxManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import te2.io.userpreferences.UserPreferencesModule
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

class NavigationActivity : BaseNavigationActivity(), NavigationListener,
    CarFinderListener,
    CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    private var homeFragment: HomeFragment? = null
    private var transientBottomSnackBar: Snackbar? = null
    /**
     * Non-null only between the user module host's ON_START and ON_DESTROY, so callers must expect
     * null outside that window.
     */
    private var userModuleNavController: NavController? = null

    // FirebaseAnalytics
    private val firebaseAnalytics = io.te2.defaults.BaseApplication.getInstance().googleAnalytics.getFirebaseAnalytics()

    override fun showUser() {
        setSelectedMenuItemId(R.id.action_nav_user)

        bottomNavigationView?.let {
            BottomNavigationBadgeView.removeBadge(it, 3)
        }

        // Google Analytics
        BaseApplication.getInstance().googleAnalytics.mePageViewed()

        toolbarInfoLayout?.visibility = View.VISIBLE
        setupVenueTitle(7)

        // The observer is attached before the transaction commits, so it receives every lifecycle
        // event of this NavHostFragment, including the first ON_START.
        val navGraph = NavHostFragment.create(R.navigation.user_module_navigation, UserModuleSplashFragmentArgs(false, false).toBundle()).also {
            it.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_START -> {
                            // this is done on start because the navController of the NavHostFragment
                            // is not available until onStart
                            userModuleNavController = it.navController
                        }
                        // ON_RESUME fires again on every return to this screen, so
                        // onAttachFragment runs each time, and the snackbar that showHome hides is
                        // made visible again.
                        Lifecycle.Event.ON_RESUME -> {
                            onAttachFragment(it)

                            transientBottomSnackBar?.view?.visibility = View.VISIBLE
                        }
                        // Clearing here stops the controller of a destroyed host from being kept,
                        // and removing the observer lets it be released with the fragment.
                        Lifecycle.Event.ON_DESTROY -> {
                            userModuleNavController = null
                            it.lifecycle.removeObserver(this)
                        }
                        else -> {
                            // no op
                        }
                    }
                }
            })
        }

        // The back stack entry is named so that showHome can pop it. commitAllowingStateLoss
        // avoids an exception if this runs after state is saved, but the transaction may then be
        // lost on restore.
        supportFragmentManager.beginTransaction()
                .addToBackStack("UserModuleSplashFragment")
                .setCustomAnimations(R.anim.fade_in_anim, R.anim.fade_out_anim, R.anim.fade_in_anim, R.anim.fade_out_anim)
                .replace(R.id.container, navGraph).commitAllowingStateLoss()

        UserPreferencesPluginViewModel.hasSeenMeSection(selectedVenueId)
        HomeNavigationAnalytics.sendHomeAnalyticsItem(
                this, HomeNavigationAnalytics.HomeNavigationAnalyticsItem.User, selectedVenueId, isUserInVenue(), "")
    }

    override fun showDiningDetails(poi: Poi, showSlideTransition: Boolean) {
        super.showDiningDetails(poi, showSlideTransition)
        // The screen name is set after super, so it applies to the dining details screen.
        firebaseAnalytics.setCurrentScreen(this,  "dining_details", null)
    }

    override fun showCustomTab(urlToShow: String) {
        super.showCustomTab(urlToShow)
        firebaseAnalytics.setCurrentScreen(this,  "Webview", null)
    }

    override fun showMeModulePreferences() {
        UserPreferencesModule.incompleteUserPreferencesDismissed(true, this)
    }

    override fun showVenueSwitcher() {
        if (BaseApplication.getInstance().isMultiVenue) {
            toolbar?.setBackgroundColor(colorPrimary)
            setSupportActionBar(toolbar)

            appBarLayout?.visibility = View.VISIBLE
            toolbar?.visibility = View.VISIBLE
            bottomNavigationView?.visibility = View.VISIBLE

            supportActionBar?.let {
                it.show()
                it.setDisplayHomeAsUpEnabled(false)
                it.setDisplayShowTitleEnabled(false)
            }

            toolbarLogo?.visibility = View.VISIBLE
            toolbarInfoLayout?.visibility = View.VISIBLE
            venueTitleLayout?.visibility = View.VISIBLE

            if (!BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
                val homeAltNavigationIcon = when {
                    FlavorManager.isTargetClient(FlavorManager.Client.VRTP) -> R.drawable.ic_vrtp_24
                    else -> R.drawable.ic_home_alt_24 // default
                }
                val navigationIcon = ContextCompat.getDrawable(this, homeAltNavigationIcon)
                navigationIcon?.let {
                    DrawableCompat.setTint(it, getColor(R.color.colorWhite))
                }
                toolbar?.navigationIcon = navigationIcon
                // The navigation icon acts like the system Back button.
                toolbar?.setNavigationOnClickListener { onBackPressed() }

                if (BaseApplication.getInstance().isMultiVenue) {
                    if (BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
                        venueTitleText?.text = MultiVenueDataInteractor.getVenueName(BaseApplication.getInstance(), BaseApplication.getInstance().selectedVenueId)
                    }
                }
            }
        } else {
            // In single-venue mode the toolbar keeps no logo and no navigation icon.
            showLogo(false)
            toolbar?.navigationIcon = null
        }
    }

    override fun setMultiVenueToolbarLogo() {
        // Set toolbar logo based on the selected venue
        if (toolbarLogo != null && BaseApplication.getInstance().isMultiVenue) {
            // Any unlisted venue id, or no selection at all, falls back to the park logo.
            val logo = when (BaseApplication.getInstance().selectedVenueId) {
                "ALT_BBM_BM" -> R.drawable.logo_venue1
                "ALT_BBM_SS" -> R.drawable.logo_venue2
                "VRTP_MW" -> R.drawable.logo_venue1
                "VRTP_PC" -> R.drawable.logo_venue4
                "VRTP_SW" -> R.drawable.logo_venue2
                "VRTP_WW" -> R.drawable.logo_venue3
                "VRTP_AOS" -> R.drawable.logo_venue5

                // Park logo is the fallback, also when no venue is selected
                else -> R.drawable.park_logo
            }
            toolbarLogo?.setImageDrawable(resources.getDrawable(logo, theme))
        }
    }

    override fun showHome(shouldAnimate: Boolean) {
        // The snackbar belongs to the user module screen and is shown again in its ON_RESUME.
        transientBottomSnackBar?.view?.visibility = View.GONE
        setSelectedMenuItemId(R.id.action_nav_home)

        // The flag is reset first, then the app-wide venue and the data providers are re-read, so
        // the new HomeFragment loads data for the new venue.
        if (venueHasChanged) {
            venueHasChanged = false
            BaseApplication.getInstance().selectedVenueId = selectedVenueId
            messagesDataProvider = BaseApplication.getInstance().messagesDataProvider
            mapsDataProvider = BaseApplication.getInstance().mapsDataProvider
            infoDataProvider = BaseApplication.getInstance().mInfoDataProvider
            homeFragment = HomeFragment.newInstance()
            if (BaseApplication.getInstance().isMultiVenue) {
                if (BaseApplication.getInstance().defaultsModuleConfig.showVenueNameInToolbar) {
                    venueTitleText?.text = MultiVenueDataInteractor.getVenueName(BaseApplication.getInstance(), selectedVenueId)
                }
            }
        }

        // A venue id in the intent that differs from the selected venue needs a new HomeFragment
        val mState = intent.getStringExtra("venue_id")
        // getStringExtra returns null when the extra is absent, so any non-null selected venue
        // differs and a fresh HomeFragment is built on each call.
        if (BaseApplication.getInstance().selectedVenueId != mState) {
            homeFragment = HomeFragment.newInstance()
        }

        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)

        // homeFragment is checked for null first, so the !! on isAdded cannot throw. A replace
        // happens when the cached fragment is not added, or when the container holds something
        // other than a HomeFragment.
        if ((homeFragment != null && !homeFragment?.isAdded!!) || currentFragment !is HomeFragment) {
            // Clear all necessary fragments
            val fm = supportFragmentManager
            // Popping the first entry inclusively clears the whole back stack, so Back from home
            // never returns to the user module.
            if (fm.backStackEntryCount > 0) {
                val first = fm.getBackStackEntryAt(0)
                fm.popBackStackImmediate(first.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

            // Show the home fragment
            homeFragment?.let {
                val transaction = supportFragmentManager.beginTransaction()
                if (shouldAnimate) {
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                transaction.replace(R.id.container, it)
                transaction.commit()
            }
        }

        bottomNavigationView?.let {
            it.menu?.let {
                it.findItem(R.id.action_nav_home)?.let { menuItem ->
                    if (menuItem.isCheckable && !menuItem.isChecked) {
                        menuItem.isChecked = true
                    }
                }
            }
        }

        updateBadgeCounter()

        // This runs in the activity's CoroutineScope. The sign-in prompt is only shown in
        // single-venue mode.
        launch {
            val showSignIn = BaseApplication.getInstance().shouldShowSignInPrompt()
            if (showSignIn && !BaseApplication.getInstance().isMultiVenue) {
                startSignInPrompt()
            }
        }

        // Analytics
        HomeNavigationAnalytics.sendHomeAnalyticsItem(
                this, HomeNavigationAnalytics.HomeNavigationAnalyticsItem.Home, selectedVenueId, isUserInVenue(), "")
        mHomeVenueViewModel.showHome()
    }

}
