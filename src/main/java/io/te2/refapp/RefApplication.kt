/*
 * Starts the application process: onCreate builds the defaults configuration from resources,
 * starts remote-config loading, creates the feature modules and connects sign-in, sign-out and
 * sign-up events to plugin, commerce and POI state. Many flags are read live from
 * RemoteConfigRepository, so work that needs them waits for the remote-config init job inside a
 * main-thread coroutine. Per-client setup appends tools plugins to myToolsPlugins, and then
 * pluginManager is rebuilt from that list. Activity callbacks apply a takeover, client, venue or
 * default theme to each new activity, tint its status bar, and restart at the splash screen when a
 * takeover began while the app was in the background. Queue pushes arrive as JSON and are passed
 * to the navigation listener when it is a NavigationListener.
 */
package io.te2.refapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration

import biz.te2.seasonpasses.SeasonPassModule

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.activity.EditPasswordActivity
import com.renvodex.android.te2.user.activity.ForgotPasswordActivity
import com.renvodex.android.te2.user.activity.SignInActivity
import com.renvodex.android.te2.user.activity.SignUpActivity
import com.renvodex.android.te2.user.plugin.AccountPluginItem
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.te2.core.FontHolder
import com.renvodex.te2.core.MessageHolder
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.util.ColorUtil

import io.te2.defaults.BaseApplication
import io.te2.defaults.DefaultsModule
import io.te2.defaults.DefaultsModuleConfig
import io.te2.defaults.modules.ModuleManager
import io.te2.defaults.multivenue.MultiVenueDataInteractor
import io.te2.defaults.plugin.DescriptivePluginItem
import io.te2.defaults.services.AppUserIdSharedPrefs
import io.te2.defaults.takeover.TakeoverDataHolderRepository
import io.te2.defaults.takeover.TakeoverRepository
import io.te2.defaults.takeover.TakeoverUtil
import io.te2.defaults.takeover.TakeoverViewModel
import io.te2.defaults.user.DefaultsUserModuleDelegate
import io.te2.qsmart.QSmartModule
import io.te2.refapp.analytics.FirebaseAnalyticsManager
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.remote_config.AppModuleManager
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.user.AppCarFinderManager
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.TicketsConfig
import io.te2.tickets.TicketsModule
import io.te2.usercore.PluginListener

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

import org.json.JSONException
import org.json.JSONObject

import te2.io.braintree.BrainTreeRepository
import te2.io.commerce.CommerceRepository
import te2.io.userpreferences.UserPreferencesRepository

/**
 * Serves as its own coroutine scope through job and the main dispatcher, and gives WorkManager its
 * configuration through Configuration.Provider.
 */
class RefApplication : BaseApplication(), CoroutineScope, Configuration.Provider {

    companion object {

        /**
         * Log tag used by every Log call in this class.
         */
        const val TAG = "RefApplication"

        /**
         * Assigned at the start of onCreate, before any other setup. Because it is lateinit, a
         * read before that throws UninitializedPropertyAccessException instead of returning null.
         */
        @JvmStatic
        lateinit var instance: RefApplication
            /**
             * Only this class can assign it, so the single assignment in onCreate is the only
             * writer.
             */
            private set

        /**
         * The same application as [instance], for callers that ask for it as a function.
         */
        @JvmStatic
        @JvmName("getRefApplicationInstance")
        fun getInstance(): RefApplication = instance

        // JSON keys of VQ event info
        const val VQ_INFO            = "info"
        /**
         * Keys of a queue push payload. showRideReadyNotification reads the three ID keys at the
         * top level, while updateVQEventsInfo first takes the object stored under VQ_INFO and
         * reads the same three keys from inside it.
         */
        const val VQ_RESERVATION_ID = "reservationId"
        const val VQ_VENUE_ID       = "venueId"
        const val VQ_POI_ID         = "poiId"
    }

    /**
     * Parent job of any coroutine launched on this class's own scope, so cancelling it cancels
     * those children. The GlobalScope launches in this class are not children of it.
     */
    val job = Job()
    /**
     * Adding Dispatchers.Main to job makes coroutines started on this scope run on the main thread
     * unless they switch context.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Reads from pluginManager, which is lateinit and set in onCreate, so a call before onCreate
     * throws.
     */
    override fun getUserPluginSections(): List<AccountPluginSection> =
        pluginManager.getUserPluginSections()

    /**
     * Just in time maps module creation
     */
    override val mapsModule: MapsModule by lazy {
        // Built on first access, which in onCreate is the read of mapsModule.mapsDataProvider.
        // baseModuleConfig must be non-null by then or the !! throws. authToken is passed as it
        // stands at that moment, possibly before the background fetchToken launch has assigned it.
        // The fast-track flag is read once here and is not checked again for this module.
        AppModuleManager.createMapsModule(
            baseModuleConfig!!,
            this,
            authManager,
            authToken,
            defaultsModuleConfig,
            RemoteConfigRepository.isFastTrackEnabled()
        )
    }

    /**
     * These flag getters call RemoteConfigRepository on every read, so their values can change
     * once remote config has loaded or been refreshed.
     */
    override val isTicketModuleEnabled: Boolean get() = RemoteConfigRepository.isTicketingEnabled()

    override val isAnonymousGatedRideWaitTimesEnabled: Boolean get() =
        RemoteConfigRepository.isAnonymousGatedRideWaitTimesEnabled()

    override val isLocationGatedRideWaitTimesEnabled: Boolean get() =
        RemoteConfigRepository.isLocationGatedRideWaitTimesEnabled()

    override val isFastTrackEnabled: Boolean get() = RemoteConfigRepository.isFastTrackEnabled()

    /**
     * Returns boolean indicating if the current venue is a theme park. In multivenue apps
     * the selected venue is checked. In single venue apps the isThemePark resource is checked.
     */
    fun isThemePark(): Boolean {
        return if (resources.getBoolean(R.bool.isMultiVenue)) {
            // A multi-venue build with no selected venue yet, for example before the user has
            // picked one, counts as not a theme park.
            val selectedVenueId = selectedVenueId ?: return false
            MultiVenueDataInteractor.isThemePark(this, selectedVenueId)
        } else resources.getBoolean(R.bool.isThemePark)
    }

    /**
     * Assigned in onCreate, before any activity can start. onActivityStarted dereferences it with
     * !!, so onActivityStarted relies on onCreate having run first.
     */
    private var takeOverViewModel: TakeoverViewModel? = null

    // delegates plugin list operations
    private lateinit var pluginManager: PluginManager

    /**
     * Order matters here. instance, firebaseAnalytics and defaultsModuleConfig come first because
     * later steps read them. Because the process runs on the main thread, the coroutine launched
     * with Dispatchers.Main is posted and does not start until onCreate returns, so all of the
     * synchronous setup below runs before it.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        // Measures only the synchronous part of startup. It stops at the end of onCreate, before
        // any launched coroutine has finished.
        val trace = FirebasePerformance.getInstance()
            .newTrace("RefAppOnCreate")
            .also { it.start() }

        // Kept in a field so that FirebaseAnalyticsManager can be built from it later in this
        // method.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this@RefApplication)

        // Nearly every later step reads defaultsModuleConfig, so it is built from resources first.
        defaultsModuleConfig = setupDefaultsConfig()

        // Init remoteConfig settings
        val remoteConfigInitJob = RemoteConfigRepository.init(defaultsModuleConfig, this)
        // coreModuleConfig is held here and passed to AppModuleManager.createCoreModule further
        // down, after the asynchronous setup has been launched.
        val coreModuleConfig = initializeDefaultModule(defaultsModuleConfig)

        //initialize plugin manager
        pluginManager = PluginManager(BaseApplication.instance, myToolsPlugins, authManager)

        // Same literal value as the build number passed inside setupDefaultsConfig.
        BaseApplication.BUILD_NUMBER = "6069"

        // Initializing the ticketing module
        val ticketsModule = setUpTicketsModule(defaultsModuleConfig)

        // Main-thread coroutine for setup that must wait. Client setup runs on Dispatchers.Default
        // and appends plugins to myToolsPlugins. pluginManager is then rebuilt, so it sees those
        // plugins, and the account overview plugins are refreshed.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.Default){
                    setUpClient()
                }
                //initialize plugin manager
                pluginManager = PluginManager(BaseApplication.instance, myToolsPlugins, authManager)
                // Builds the account overview plugins from the list that now contains the client
                // plugins.
                pluginManager.setUpUserModuleAccountOverviewFragmentPlugin()

                // observeForever keeps these observers active for the life of the process, and
                // they are not removed here. On sign-out, the account plugins are rebuilt, user
                // preference and ticket caches and commerce state are cleared, and POI is marked
                // signed out.
                DefaultsUserModuleDelegate.onUserSignOutLiveData.observeForever{
                    Log.d(TAG, "onUserSignOutLiveData")
                    pluginManager.setUpUserModuleAccountOverviewFragmentPlugin()
                    // ticketsViewModel can be null, and then the ticket clearing further down is
                    // skipped by the safe call.
                    val ticketsViewModel = pluginManager.ticketsViewModel
                    UserPreferencesRepository.clearCache()
                    ticketsViewModel?.clearTickets()
                    CommerceRepository.onUserSignOut()
                    poiModule.isUserSignedIn = false
                }

                // Sign-in work runs in a new main-thread coroutine because registerUserForWearLynx
                // suspends. If a navigation listener is set, it hears about the login only after
                // commerce and the plugins have been updated.
                DefaultsUserModuleDelegate.onUserSignInLiveData.observeForever {
                    Log.d(TAG, "onUserSignInLiveData")
                    GlobalScope.launch(Dispatchers.Main) {
                        CommerceRepository.onUserSignIn()
                        pluginManager.setUpUserModuleAccountOverviewFragmentPlugin()
                        poiModule.isUserSignedIn = true
                        navigationListener?.onLoginSuccess()
                        registerUserForWearLynx()
                    }
                }

                // Marks the user as signed in, like sign-in does. Here, however, registration runs
                // on Dispatchers.IO and the navigation listener is not notified.
                DefaultsUserModuleDelegate.onSignUpSuccessLiveData.observeForever {
                    Log.d(TAG, "onSignUpSuccessLiveData")
                    pluginManager.setUpUserModuleAccountOverviewFragmentPlugin()
                    CommerceRepository.onUserSignUp()
                    poiModule.isUserSignedIn = true
                    GlobalScope.launch(Dispatchers.IO) {
                        registerUserForWearLynx()
                    }
                }
                // wait for remote config init job to finish before accessing remote config info
                remoteConfigInitJob.join()
                yield() // let other queued work run first
                // Reads remote-config flags, so it runs only after the join above.
                AppModuleManager.setupAccessoPayIfEnabled()
            } catch (e: Exception) {
                // A cancellation is swallowed without reporting, and any other exception is
                // printed and sent to Crashlytics. In both cases execution continues with the
                // sign-in check after the try.
                if (e !is CancellationException) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            // Runs even when the setup above failed. An already signed-in user is therefore
            // registered at launch, not only on later sign-in events.
            if (authManager.isUserSignedInAsync()) registerUserForWearLynx()
        }

        // Runs synchronously before the launched coroutine starts, so the core and commerce
        // modules are created without waiting for remoteConfigInitJob.
        AppModuleManager.createCoreModule(coreModuleConfig)
        setupCommerceModule()
        // Reading mapsDataProvider forces the lazy mapsModule to be built at this point.
        mapsDataProvider = mapsModule.mapsDataProvider
        // Runs on GlobalScope's default dispatcher and assigns authToken whenever the fetch
        // completes. Modules created before then were given the value authToken held at their
        // creation.
        GlobalScope.launch {
            try {
                authToken = this@RefApplication.fetchToken()
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        // Must exist before any activity callback, because onActivityStarted reads it with !!.
        takeOverViewModel = TakeoverViewModel(this)

        // Initializing user module and getting the instance
        UserModule.getInstance().userModuleConfigRepositoryBridge = OnCreateDataBridge(RemoteConfigRepository.isUserPreferencesEnabled())

        // initialize defaults module
        if (FlavorManager.getClient() == FlavorManager.Client.CEDARFAIR) seasonPassModule = setupSeasonPass()
        // Receives seasonPassModule as it stands now. For the client checked just above, it was
        // created synchronously, so the later null check in setUpCedarFairUserPlugins finds it set
        // and keeps this same instance.
        DefaultsModule.initialize(this@RefApplication, defaultsModuleConfig, baseModuleConfig, trackerModule, mapsModule, poiModule, userModule, googleAnalytics, ticketsModule, seasonPassModule, authManager)
        AppWearLynxManager.init(this)
        // Reads the property once into a local, so the same value is both checked and passed.
        val selectedVenueId = selectedVenueId

        // Points the tickets module at the saved venue. The safe calls skip this when no venue is
        // selected or there is no tickets module.
        selectedVenueId?.let { mTicketsModule?.changeVenue(it) }

        // Wraps the analytics instance obtained at the start of onCreate.
        firebaseAnalyticsManager = FirebaseAnalyticsManager(firebaseAnalytics)

        // refresh the account plugins whenever the order history changes
        CommerceRepository.orderHistoryListLiveData.observeForever {
            // Runs on every change to the order history for the life of the process, rebuilding
            // the account overview plugins.
            pluginManager.setUpUserModuleAccountOverviewFragmentPlugin()
        }


        // Process-wide lifecycle: onStart fires when the first activity becomes visible, and
        // onStop fires after the last one has stopped. The isInBackground flag set here is read by
        // the takeover check in onActivityStarted.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object: DefaultLifecycleObserver{
            override fun onStart(owner: LifecycleOwner) {
                Log.v(TAG, "App is in foreground")
                isInBackground = false

                // When App is coming back from the background enable tracker to track events
                googleAnalytics.enableTracker()
                // Repeats payment setup on every return to the foreground, on GlobalScope's
                // default dispatcher rather than the main thread.
                GlobalScope.launch {
                    AppModuleManager.setupAccessoPayIfEnabled()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                Log.v(TAG, "App is in background")
                isInBackground = true
            }
        })
        trace.stop()
    }

    /**
     * Fetches the user from userModule and registers first name, last name, email and uuid. A null
     * module or a null user skips registration. Any exception is only logged, so callers never
     * receive a failure from here.
     */
    suspend fun registerUserForWearLynx() {
        try {
            val user = userModule?.fetchUser()
            if (user == null) return
            AppWearLynxManager.registerUser(user.firstName, user.lastName, user.email, user.uuid)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Build the defaults module config from resources
     */
    private fun setupDefaultsConfig(): DefaultsModuleConfig {
        // Arguments are positional up to the two named URLs, so adding or reordering one shifts
        // every later value into the wrong parameter. Kotlin accepts the positional arguments
        // after the named ones only while each stays in its declared position. The boolean after
        // showTrailsAndWeather is computed: false for two target flavors and true otherwise.
        return DefaultsModuleConfig(getString(R.string.BASE_URL),
                                    getString(R.string.APP_SERVER_APP_ID),
                                    getString(R.string.APP_SERVER_CUSTOMER_ID),
                                    getString(R.string.APP_SERVER_USERNAME),
                                    getString(R.string.APP_SERVER_PASSWORD),
                                    listOf(*resources.getStringArray(R.array.VENUE_IDS)),
                                    getString(R.string.DEFAULT_VENUE_ID),
                                    false,
                                    resources.getBoolean(R.bool.isMultiVenue),
                                    resources.getBoolean(R.bool.isThemePark),
                                    resources.getBoolean(R.bool.isSkiResort), // isSkiResort
                                    resources.getBoolean(R.bool.showTrailsAndWeather),
                                    !FlavorManager.isTargetFlavor(FlavorManager.Flavor.VRTP) &&
                                            !FlavorManager.isTargetFlavor(FlavorManager.Flavor.ME_WCWARWICKSHIRE),
                                    resources.getBoolean(R.bool.isIdentityEnabled),
                                    resources.getBoolean(R.bool.isTakeoverEnabled),
                                    resources.getBoolean(R.bool.isEnhancedHomeEnabled),
                                    resources.getBoolean(R.bool.isDeleteTicketEnabled),
                                    resources.getBoolean(R.bool.enableTicketsDualityMode),
                                    resources.getBoolean(R.bool.isIdentityEmailOptInEnabled),
                                    resources.getBoolean(R.bool.isIdentityFacebookSignInEnabled),
                                    resources.getBoolean(R.bool.shouldRetrieveShows),
                                    resources.getBoolean(R.bool.shouldRetrieveEvents),
                                    resources.getBoolean(R.bool.hasPromotedEvents),
                                    resources.getBoolean(R.bool.isIdentityPasswordVerificationEnabled),
                                    resources.getBoolean(R.bool.isTicketModuleEnabled),
                                    resources.getInteger(R.integer.event_day_limit),
                                    getString(R.string.TOKEN_BASE_URL),
                                    getString(R.string.IDENTITY_BASE_URL),
                                    getString(R.string.IDENTITY_USERNAME),
                                    getString(R.string.IDENTITY_PASSWORD),
                                    getString(R.string.TAKEOVER_URL),
                                    getString(R.string.multi_venue_url),
                                    getString(R.string.content_version),
                                    resources.getBoolean(R.bool.isShuttleEnabled),
                                    resources.getBoolean(R.bool.isAnonymousRWTGated),
                                    resources.getBoolean(R.bool.isLocationRWTGated),
                                    resources.getBoolean(R.bool.isFoodAndBeverageEnabled),
                                    resources.getBoolean(R.bool.isUserPreferencesEnabled),
                                    "7.214.0",
                                    resources.getBoolean(R.bool.isBrainTreeEnabled),
                                    resources.getBoolean(R.bool.isFoodAndBeverageDiscountsEnabled),
                                    resources.getBoolean(R.bool.isFoodAndBeverageDiningPlansEnabled),
                                    resources.getBoolean(R.bool.isFoodAndBeverageLocationVerificationEnabled),
                                    resources.getBoolean(R.bool.isFoodAndBeverageShowSalesTax),
                                    resources.getBoolean(R.bool.isFoodAndBeverageShowSubtotal),
                                    resources.getBoolean(R.bool.isOrderHistoryEnabled),
                                    resources.getBoolean(R.bool.isGooglePayEnabled),
                                    resources.getString(R.string.googlePayMerchantId),
                                    resources.getBoolean(R.bool.isTakePhotoChoosePhotoEnabled),
                                    getString(R.string.PHOTO_PASS_BASE_URL),
                                    getString(R.string.PASSPORT_ISLAND),
                                    getString(R.string.PASSPORT_MERCHANT_ID),
                                    getString(R.string.PASSPORT_API_DOMAIN),
                                    getString(R.string.COGNITO_CLIENT_ID),
                                    getString(R.string.COGNITO_CLIENT_SECRET),
                                    "6069",
                                    resources.getBoolean(R.bool.brandSupportFastTrack),
                                    resources.getStringArray(R.array.supportsFastTrackVenueIds).toList(),
                                    resources.getStringArray(R.array.isHomeDefaultMessageShownVenueIds).toList(),
                                    getString(R.string.ENTITLEMENTS_BASE_URL),
                                    resources.getBoolean(R.bool.isFastTrackTicketValidation),
                                    resources.getBoolean(R.bool.isFastTrackTicketBarcodeScanner),
                                    resources.getBoolean(R.bool.isIdentityFederatedSignInEnabled),
                                    resources.getBoolean(R.bool.RequirePhoneNumberForUser),
                                    resources.getBoolean(R.bool.isDOBRequired),
                                    resources.getBoolean(R.bool.isHomeDefaultMessageShown),
                                    resources.getBoolean(R.bool.isReserveDiningEnabled),
                                    foodAndBevStoreBaseURL = getString(R.string.foodAndBevStoreBaseURL),
                                    diningReservationBaseURL = getString(R.string.diningReservationBaseURL),
                                    resources.getBoolean(R.bool.beaconScanningEnabled),
                                    resources.getBoolean(R.bool.showVirtualQueueAddTicketsHomeCTA),
                                    resources.getBoolean(R.bool.isAccessoPayEnabled),
                                    resources.getString(R.string.accessoPayInitUrl),
                                    resources.getString(R.string.accessoPayMerchantId),
                                    resources.getString(R.string.accessoPayScheme),
                                    resources.getBoolean(R.bool.isRideWaitTimesEnabled),
                                    resources.getBoolean(R.bool.showVenueNameInToolbar),
                                    resources.getBoolean(R.bool.showHomeScreenHours),
                                    resources.getBoolean(R.bool.hideBrandLevel_i_Icon),
                                    resources.getBoolean(R.bool.showUserAccountWLSeasonStatsCard))
    }

    /**
     * Builds three maps keyed by venue ID, with one entry for each configured venue, and passes
     * them to the commerce module. Four listed IDs get a phone number, a pickup text and a
     * delivery text from string resources. Any other ID maps to empty strings, so every configured
     * venue has a key in all three maps.
     */
    override fun setupCommerceModule() {
        // Populate phone, pickup and delivery information for each venue
        val venuesMopPhone = mutableMapOf<String, String>()
        val venuesPickupDescription = mutableMapOf<String, String>()
        val venuesDeliveryDescription = mutableMapOf<String, String>()
        defaultsModuleConfig.venueIdList.forEach {
            when (it) {
                "GV_NV" -> {
                    venuesMopPhone[it] = getString(R.string.food_and_bev_order_complete_phone_number)
                    venuesPickupDescription[it] = getString(R.string.food_and_bev_billing_forty_minutes)
                    // The delivery text is a formatted resource whose argument is the wait-time
                    // string.
                    venuesDeliveryDescription[it] = getString(R.string.food_and_bev_billing_delivery_description,
                            getString(R.string.food_and_bev_billing_forty_minutes))
                }
                "GV_PP" -> {
                    venuesMopPhone[it] = getString(R.string.food_and_bev_order_complete_phone_number_puerto_penasco)
                    venuesPickupDescription[it] = getString(R.string.food_and_bev_billing_thirty_minutes)
                    // For this venue, pickup uses the thirty-minute text while delivery is
                    // formatted with the forty-minute text.
                    venuesDeliveryDescription[it] = getString(R.string.food_and_bev_billing_delivery_description,
                            getString(R.string.food_and_bev_billing_forty_minutes))
                }
                "GV_RM" -> {
                    venuesMopPhone[it] = getString(R.string.food_and_bev_order_complete_phone_number_riviera_maya)
                    venuesPickupDescription[it] = getString(R.string.food_and_bev_billing_fifty_minutes)
                    // The only venue here whose delivery text uses the extended template, filled
                    // with the fifty-minute text.
                    venuesDeliveryDescription[it] = getString(R.string.food_and_bev_billing_delivery_description_extended,
                            getString(R.string.food_and_bev_billing_fifty_minutes))
                }
                "GV_ACA" -> {
                    venuesMopPhone[it] = getString(R.string.food_and_bev_order_complete_phone_number_acapulco)
                    venuesPickupDescription[it] = getString(R.string.food_and_bev_billing_forty_minutes)
                    venuesDeliveryDescription[it] = getString(R.string.food_and_bev_billing_delivery_description,
                            getString(R.string.food_and_bev_billing_forty_minutes))
                }
                else -> {
                    // Other venues get empty strings rather than no key, so lookups by any
                    // configured ID return a value.
                    venuesMopPhone[it] = ""
                    venuesPickupDescription[it] = ""
                    venuesDeliveryDescription[it] = ""
                }
            }
        }


        // Nothing is created while baseModuleConfig is null. The flags come from remote config at
        // call time, which in onCreate is before remoteConfigInitJob has been joined.
        baseModuleConfig?.let {
            AppModuleManager.createCommerceModule(it,
                                                  authManager,
                                                  authToken,
                                                  RemoteConfigRepository.isBrainTreeEnabled(),
                                                  RemoteConfigRepository.isOrderHistoryEnabled(),
                                                  RemoteConfigRepository.isGooglePayEnabled(),
                                                  RemoteConfigRepository.getGooglePayMerchantId(),
                                                  RemoteConfigRepository.isAccessoPayEnabled(),
                                                  venuesMopPhone,
                                                  venuesPickupDescription,
                                                  venuesDeliveryDescription)
        }
    }

    /**
     * Like the other setup overrides, creates the module only when baseModuleConfig is non-null,
     * and passes authToken as it stands at the time of the call.
     */
    override fun setupUserPreferencesModule() {
        baseModuleConfig?.let {
            AppModuleManager.createUserPreferencesModule(it,
                                                         authManager,
                                                         authToken,
                                                         defaultsModuleConfig)
        }
    }

    /**
     * Same null guard and token handling as setupUserPreferencesModule.
     */
    override fun setupQSmartModule() {
        baseModuleConfig?.let {
            AppModuleManager.createQSmartModule(it,
                                                authManager,
                                                authToken,
                                                defaultsModuleConfig)
        }
    }

    /**
     * Same null guard and token handling as setupUserPreferencesModule.
     */
    override fun setupHomeModule() {
        baseModuleConfig?.let {
            AppModuleManager.createHomeModule(it,
                                              authManager,
                                              authToken,
                                              defaultsModuleConfig)
        }
    }

    /**
     * Branches on FlavorManager.getClient(), and clients without a branch get no extra setup.
     * onCreate calls it on Dispatchers.Default and then rebuilds pluginManager from
     * myToolsPlugins, so plugins added here show up in the account screen.
     */
    suspend fun setUpClient() {
        when (FlavorManager.getClient()) {
            FlavorManager.Client.CEDARFAIR -> {
                setUpCedarFairUserPlugins()
            }
            FlavorManager.Client.TE2 -> {
                setUpHappyland()
            }
            FlavorManager.Client.VIDANTA -> {
                setUpVidanta()
            }
            FlavorManager.Client.VRTP -> {
                setUpVRTP()
            }
            FlavorManager.Client.ALTERRA -> {
                setUpAlterra()
            }

            // feel free to add more client (different brands) here as we onboard them
            else -> {
            }
        }
    }

    /**
     * The car finder plugin is this client's only addition.
     */
    private suspend fun setUpAlterra() {
        addCarFinderPlugIn()
    }

    /**
     * The payment methods plugin is added before the car finder, which fixes their order in
     * myToolsPlugins.
     */
    private suspend fun setUpVRTP() {
        addManagePaymentMethodPlugIn()
        addCarFinderPlugIn()
    }

    /**
     * For this client, the only change is the app-wide custom font. It is loaded from resources
     * and stored in FontHolder, and whatever getFont returns is passed on as is.
     */
    private fun setUpVidanta() {
        val font = ResourcesCompat.getFont(applicationContext, R.font.app_font)
        FontHolder.setCustomFont(font)
    }

    /**
     * Picks one of two season-pass plugins. When ticket duality mode or the tickets module is
     * enabled, it adds a DescriptivePluginItem whose selection opens the season pass through
     * NavigationListener. Otherwise it adds a plain AccountPluginItem with
     * CedarFairPluginListener. The car finder is always added, FunPix only when its resource flag
     * is true.
     */
    private suspend fun setUpCedarFairUserPlugins() {
        if (defaultsModuleConfig.isTicketDualityModeEnabled || isTicketModuleEnabled) {
            // custom Season Pass plugin with description
            val passesPluginTitle = getString(R.string.season_pass_plugin_title)
            val passesPluginDescription = getString(R.string.season_pass_plugin_description)
            val passesPluginIcon = getDrawable(R.drawable.ic_legacy_passes)
            // navigate to Season Pass module upon selecting Season Pass plugin
            val passesPluginListener = object : PluginListener() {
                override fun onSelection(user: User?) {
                    // The local copy lets the is-check smart cast. Selecting the plugin does
                    // nothing when the listener is not a NavigationListener.
                    val navigationListener = navigationListener
                    if (navigationListener is NavigationListener) {
                        navigationListener.showSeasonPass()
                    }
                }
            }
            // The title, description, drawable and listener are combined into one plugin added to
            // the tools list.
            addMyToolsPlugin(DescriptivePluginItem(passesPluginTitle, passesPluginDescription, passesPluginIcon,
                                                   passesPluginListener))
        } else {
            val passesPluginTitle = getString(R.string.season_pass_plugin_title)
            val passesPluginIcon = R.drawable.ic_legacy_passes
            val passesPluginListener = CedarFairPluginListener()
            addMyToolsPlugin(AccountPluginItem(passesPluginIcon, passesPluginTitle, passesPluginListener))
        }

        // custom Car Finder plugin
        addCarFinderPlugIn()

        // custom FunPix plugin
        if (resources.getBoolean(R.bool.isFunPixEnabled)) {
            val funPixPluginTitle = getString(R.string.funpix_plugin_title)
            val funPixPluginIcon = R.drawable.ic_camera
            val funPixPluginListener = FunPixPluginListener(this)
            addMyToolsPlugin(AccountPluginItem(funPixPluginIcon, funPixPluginTitle, funPixPluginListener))
        }

        // When onCreate has already created the module, this null check keeps that instance
        // instead of building a second one.
        if (seasonPassModule == null) seasonPassModule = setupSeasonPass()
    }

    private suspend fun setUpHappyland() {
        addCarFinderPlugIn()
    }

    /**
     * Initialises the car finder for the base config's venue, or with an empty venue ID when there
     * is no base config. It then appends the plugin, creating the list on first use.
     */
    private suspend fun addCarFinderPlugIn() {
        AppCarFinderManager.init(baseModuleConfig?.venueId ?: "")
        val pluginTitle = carFinderPluginTitle(this)
        val carFinderPlugin = AccountPluginItem(R.drawable.ic_car, pluginTitle, CarFinderPluginListener(this@RefApplication))
        // The list is created lazily, so whichever client path adds a plugin first has a list to
        // add to.
        if(myToolsPlugins == null) {
            myToolsPlugins = ArrayList()
        }

        myToolsPlugins?.add(carFinderPlugin)
    }

    /**
     * Adds a payment methods plugin whose visibility is checked through shouldShow. The user must
     * be signed in, and both the food-and-beverage flag and the BrainTree flag must be enabled in
     * remote config.
     */
    private fun addManagePaymentMethodPlugIn() {
        val pluginTitle = BaseApplication.instance.getString(R.string.tools_manage_payment_methods)
        val pluginListener = object : PluginListener() {
            override fun onSelection(user: User?) {
                // Uses the activity currently tracked by BaseApplication, which must be an
                // AppCompatActivity for the cast. Nothing happens when there is no current
                // activity or the BrainTree flag is off.
                val currentActivity = BaseApplication.instance.currentActivity
                if (currentActivity != null && RemoteConfigRepository.isBrainTreeEnabled()) {
                    BrainTreeRepository.startBrainTreeForResult(currentActivity as AppCompatActivity)
                }
            }

            override fun shouldShow(): Boolean {
                return authManager.isUserSignedIn && RemoteConfigRepository.isFoodAndBeverageEnabled() &&
                        RemoteConfigRepository.isBrainTreeEnabled()
            }
        }

        val carFinderPlugin =
            AccountPluginItem(R.drawable.ic_credit_card_24, pluginTitle, pluginListener)
        if (myToolsPlugins == null) {
            myToolsPlugins = ArrayList()
        }
        myToolsPlugins?.add(carFinderPlugin)
    }


    /**
     * Set up the season pass module
     */
    private fun setupSeasonPass(): SeasonPassModule {
        // Passes the config, the analytics tracker and the app user ID stored in shared
        // preferences to SeasonPassSetup.
        return SeasonPassSetup.setup(this,
                                     defaultsModuleConfig,
                                     googleAnalytics,
                                     AppUserIdSharedPrefs.getAppUserId())
    }

    /**
     * Restarts at SplashActivity only when all of these hold: no takeover is active yet, takeover
     * data is cached, a theme swatch is saved, the app was in the background, and the started
     * activity is neither the splash nor the onboarding screen. A remote check then decides
     * whether a takeover is now running.
     */
    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        // if a takeover has started while the app was in the background, restart from the splash screen
        if (!takeOverViewModel!!.isInTakeover && takeOverViewModel!!.isTakeOverDataLoadedCached &&
            TakeoverDataHolderRepository.takeOverThemeSwatch.isNotEmpty() &&
            isInBackground && activity.javaClass.simpleName != "SplashActivity" &&
            activity.javaClass.simpleName != "OnboardingActivity") {

            TakeoverRepository.isNowInTakeoverTask().addOnSuccessListener(activity) { isInTakeover ->
                if (isInTakeover != null && isInTakeover) {
                    // NEW_TASK is required because startActivity here is called on the application
                    // context, not on an activity. Combined with CLEAR_TASK, it replaces the
                    // existing task so the app starts over at the splash screen.
                    val restartIntent = Intent(activity, SplashActivity::class.java)
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                                   Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                   Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(restartIntent)
                    MessageHolder.onSwitchToTakeOverMode()
                }
            }
        }
    }

    /**
     * Every created activity except four named screens gets its theme through setTakeoverTheme.
     * The status bar is then tinted from colorPrimary in the application's theme, which
     * setTakeoverTheme also updates. Excluded screens therefore take their colour from whichever
     * theme was set last.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        // don't allow takeover theme on these activities
        if (activity.javaClass.simpleName != "ThumbnailActivity" &&
            activity.javaClass.simpleName != "DropInActivity" &&
            activity.javaClass.simpleName != "GooglePaymentActivity" &&
            activity.javaClass.simpleName != "VaultManagerActivity") {
            setTakeoverTheme(activity)
        }

        // setting color to the status bar based on toolbar's color
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val colorPrimary = typedValue.data

        // ColorUtil derives the status bar colour from the colorPrimary value resolved above.
        val colorDarkCurrentThemeColor = ColorUtil.getStatusBarColor(colorPrimary)
        activity.window.statusBarColor = colorDarkCurrentThemeColor
    }

    /**
     * Checks in order. An active takeover with a non-empty swatch wins over everything; next come
     * the VRTP client, then the ALT_BBM flavor of the ALTERRA client, and otherwise the default
     * light theme. Each branch sets the same theme on the activity and on the application, so the
     * application theme follows the last activity created.
     */
    fun setTakeoverTheme(activity: Activity) {
        // Change theme to TAKEOVER theme if the user is in takeover mode and
        // a takeover theme swatch is saved
        if (mTakeOverDataHolder != null && mTakeOverDataHolder!!.isInTakeover &&
            mTakeOverDataHolder!!.takeOverThemeSwatch != null &&
            mTakeOverDataHolder!!.takeOverThemeSwatch.isNotEmpty()) {
            Log.d(TAG, "onActivityCreated: setting TAKEOVER theme for $activity")
            activity.setTheme(TakeoverUtil.getTakeoverThemeId(mTakeOverDataHolder!!.takeOverThemeSwatch))
            this.setTheme(TakeoverUtil.getTakeoverThemeId(mTakeOverDataHolder!!.takeOverThemeSwatch))
        }
        else if (FlavorManager.isTargetClient(FlavorManager.Client.VRTP)) {
            Log.d(TAG, "onActivityCreated: setting VRTP theme for $activity")

            // The multi-venue home, splash and onboarding screens, plus sign-in, sign-up,
            // forgot-password and edit-password screens with their isComingFromMultivenue flag
            // set, use the brand theme. Every other activity uses the theme of the selected venue.
            if (activity is MultiVenueHomeActivity || activity is SplashActivity ||
                activity is OnboardingActivity || (activity is SignInActivity && activity.isComingFromMultivenue) ||
                (activity is SignUpActivity && activity.isComingFromMultivenue) ||
                (activity is ForgotPasswordActivity && activity.isComingFromMultivenue) ||
                (activity is EditPasswordActivity && activity.isComingFromMultiVenue)
            ) {
                activity.setTheme(R.style.vrtp)
                this.setTheme(R.style.vrtp)
            } else {
                // set venue theme
                setSpecificThemeForVenueVRTP(activity, selectedVenueId)
            }
        }
        else if (FlavorManager.isTargetClient(FlavorManager.Client.ALTERRA) && FlavorManager.isTargetFlavor(FlavorManager.Flavor.ALT_BBM)) {
            Log.d(TAG, "onActivityCreated: setting BBMR theme for $activity")

            // Same screen rule as the branch above, with this flavor's brand and venue themes.
            if (activity is MultiVenueHomeActivity || activity is SplashActivity ||
                activity is OnboardingActivity || (activity is SignInActivity && activity.isComingFromMultivenue) ||
                (activity is SignUpActivity && activity.isComingFromMultivenue) ||
                (activity is ForgotPasswordActivity && activity.isComingFromMultivenue) ||
                (activity is EditPasswordActivity && activity.isComingFromMultiVenue)
            ) {
                activity.setTheme(R.style.bbmr)
                this.setTheme(R.style.bbmr)
            } else {
                // set venue theme
                setSpecificThemeForVenueBBMR(activity, selectedVenueId)
            }
        } else {
            Log.d(TAG, "onActivityCreated: setting NORMAL theme for $activity")
            activity.setTheme(R.style.RefAppTheme_Light)
            this.setTheme(R.style.RefAppTheme_Light)
        }
    }

    /**
     * Maps two venue IDs to their own themes. Any other ID, including null, falls back to the
     * brand theme.
     */
    private fun setSpecificThemeForVenueBBMR(activity: Activity, venueId: String?) {
        val venueTheme = when (venueId) {
            "ALT_BBM_BM"    -> R.style.bbmr_bm
            "ALT_BBM_SS"    -> R.style.bbmr_ss
            else            -> R.style.bbmr
        }
        activity.setTheme(venueTheme)
        this.setTheme(venueTheme)
    }

    private fun setSpecificThemeForVenueVRTP(activity: Activity, venueId: String?) {
        // Maps five venue IDs to their own themes. Any other ID, including null, falls back to the
        // brand theme.
        val venueTheme = when (venueId) {
            "VRTP_MW"  -> R.style.vrtp_mw
            "VRTP_PC"  -> R.style.vrtp_pc
            "VRTP_SW"  -> R.style.vrtp_sw
            "VRTP_WW"  -> R.style.vrtp_ww
            "VRTP_AOS" -> R.style.vrtp_aos
            else       -> R.style.vrtp
        }
        activity.setTheme(venueTheme)
        this.setTheme(venueTheme)
    }

    /**
     * Only when tickets are enabled in remote config does this fill TicketsConfig from the
     * defaults config and create the module. In every case it returns mTicketsModule as it stands
     * afterwards.
     */
    override fun setUpTicketsModule(defaultsModuleConfig: DefaultsModuleConfig): TicketsModule? {
        if (isTicketModuleEnabled) {

            // TicketsConfig is a shared object, so these assignments are visible to everything
            // that reads it.
            TicketsConfig.also {
                it.venueIdList = defaultsModuleConfig.venueIdList
                it.photoPassBaseUrl = defaultsModuleConfig.photoPassBaseUrl
                it.passportIsland = defaultsModuleConfig.passportIsland
                it.passportMerchantID = defaultsModuleConfig.passportMerchantID
                it.passportApiDomain = defaultsModuleConfig.passportApiDomain
                it.cognitoClientID = defaultsModuleConfig.cognitoClientID
                it.cognitoClientSecret = defaultsModuleConfig.cognitoClientSecret
                it.isTakePhotoChoosePhotoEnabled = defaultsModuleConfig.isTakePhotoChoosePhotoEnabled
                it.authManager = authManager
                it.isMultiVenue = defaultsModuleConfig.isMultiVenue
                it.isThemePark = defaultsModuleConfig.isThemePark
                it.isFastTrackTicketBarcodeScanner = RemoteConfigRepository.isFastTrackTicketBarcodeScanner()
                it.useLegacyAddTicket = defaultsModuleConfig.useLegacyAddTicket
                // Expired tickets are shown only for the VRTP client.
                it.showExpiredTickets = FlavorManager.isTargetClient(FlavorManager.Client.VRTP)
                mTicketsConfig = it
            }

            // baseModuleConfig must already be set, or the !! throws. mTicketsConfig was assigned
            // just above.
            mTicketsModule = ModuleManager.createTicketsModule(baseModuleConfig!!, authManager, appDB, mTicketsConfig!!, BaseApplication.APP_ID)
            // Passes the user UUID stored by authManager to the tickets setup.
            setCustomerUuId(authManager.retrieveUserUUId())
        }
        return mTicketsModule
    }

    // refresh fast track passes of signed-up users when fast track is enabled in any venue
    override fun refreshFastTrackPasses() {
        // Refreshes only for users who have an account and when fast track is enabled in any
        // venue. Any exception is caught and dropped.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                if (authManager.hasUserAccount() && RemoteConfigRepository.isFastTrackEnabledInAnyVenue()) {
                    QSmartModule.refreshFastTrackPasses()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Keeps three holders in step with the venue the UI shows: remote config, the info data
     * provider when present, and the car finder.
     */
    override fun setUiVenue(venueId: String) {
        RemoteConfigRepository.venueId = venueId
        mInfoDataProvider?.setCurrentVenueId(venueId)
        AppCarFinderManager.setCurrentVenue(venueId)
    }

    /**
     * Only the car finder tracks whether the user is inside a venue.
     */
    override fun setInVenue(inVenue: Boolean, venueId: String) {
        AppCarFinderManager.setInVenue(inVenue, venueId)
    }

    /**
     * The three IDs are read only inside the branch, so the payload is untouched when there is no
     * NavigationListener. A missing key throws JSONException, and a non-string value fails the
     * cast.
     */
    @Throws(JSONException::class)
    override fun showRideReadyNotification(jsonObject: JSONObject, message: String?) {
        val navigationListener = navigationListener
        if (navigationListener is NavigationListener)
            navigationListener.showRideReadyNotification(jsonObject[VQ_RESERVATION_ID] as String,
                                                         jsonObject[VQ_VENUE_ID] as String,
                                                         jsonObject[VQ_POI_ID] as String,
                                                         message)
    }

    @Throws(JSONException::class)
    override fun updateVQEventsInfo(jsonObject: JSONObject) {
        // Unlike showRideReadyNotification, this reads the VQ_INFO object before the listener
        // check, so a missing or non-object info field throws even when no listener is set.
        val vqEventInfoNode = jsonObject[VQ_INFO] as JSONObject
        val navigationListener = navigationListener
        if (navigationListener is NavigationListener)
            navigationListener.updateVQEventsInfo(vqEventInfoNode[VQ_RESERVATION_ID] as String,
                                                  vqEventInfoNode[VQ_VENUE_ID] as String,
                                                  vqEventInfoNode[VQ_POI_ID] as String)
    }

    /**
     * Forwards to the navigation listener only when it is a NavigationListener, and otherwise
     * drops the message.
     */
    override fun showExpirationInAppMessage(venueId: String,
                                            reservationId: String,
                                            poiId: String,
                                            message: String) {
        val navigationListener = navigationListener
        if (navigationListener is NavigationListener)
            navigationListener.showExpirationInAppMessage(venueId, reservationId, poiId, message)
    }

    /**
     * Read from remote config on every access.
     */
    override val isFoodAndBevEnabled: Boolean
        get() = RemoteConfigRepository.isFoodAndBeverageEnabled()

    /**
     * Provides WorkManager's configuration through Configuration.Provider. The only setting
     * changed is the minimum log level, set to DEBUG.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).build()
    }

    /**
     * Firebase analytics
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Built in onCreate from firebaseAnalytics, and null before then.
     */
    private var firebaseAnalyticsManager: FirebaseAnalyticsManager? = null

    // activity class used for navigation
    override val navigationActivityClass: Class<*>
        get() = NavigationActivity::class.java
}
