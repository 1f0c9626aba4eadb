/*
 * Sets up the app-wide process object that builds the app's feature modules from a
 * DefaultsModuleConfig and hands shared providers to activities. onCreate only prepares storage,
 * Firebase and a launch counter. After that, a subclass must call initializeDefaultModule, which
 * fills the companion-level ids, builds the shared BaseModuleConfig and creates the tracker,
 * venue, auth, events, info, POI and user modules in a fixed order. Venue selection is kept both
 * here and in DefaultsModule, and the activity lifecycle callbacks count live activities and
 * inject data providers into navigation activities. Subclasses supply the feature flags and the
 * setup of home, tickets, commerce and other modules.
 */
package io.te2.defaults

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import biz.te2.seasonpasses.SeasonPassModule

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.activity.EventDetailActivity
import com.renvodex.android.te2.infos.InfoModule
import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleAnalytics
import com.renvodex.android.te2.maps.activity.PoiDetailActivity
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.messages.MessagesBadgeUpdater
import com.renvodex.android.te2.messages.MessagesModule
import com.renvodex.android.te2.messages.MessagesModuleDelegate
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.tracker.TrackerConfig
import com.renvodex.android.te2.tracker.TrackerModule
import com.renvodex.android.te2.tracker.dataprovider.TrackerModuleInteractor
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.plugin.AccountPluginItem
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.android.te2.venue.VenueModuleConfig
import com.renvodex.te2.core.AnalyticsEvent
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.auth.AuthTokenServiceInterceptorConfig
import com.renvodex.te2.core.auth.SignOutNotifier
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LoggerEventsEntity
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.renvodex.te2.core.sharedprefs.SharedPrefsHelper
import com.renvodex.te2.core.util.Logger
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.te2.defaults.analytics.DefaultGoogleAnalytics
import io.te2.defaults.modules.ModuleManager
import io.te2.defaults.modules.TrackerModuleInteractorImpl
import io.te2.defaults.modules.WebServiceManager
import io.te2.defaults.multivenue.MultiVenueDataInteractor
import io.te2.defaults.plugin.DescriptivePluginItem
import io.te2.defaults.services.AppUserIdSharedPrefs
import io.te2.defaults.services.RegistrationWorker
import io.te2.defaults.takeover.TakeoverDataHolderRepository
import io.te2.poi.PoiModule
import io.te2.tickets.TicketsConfig
import io.te2.tickets.TicketsModule

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import te2.io.commerce.CommerceRepository

/**
 * Base for the concrete application class. It registers itself as its own
 * ActivityLifecycleCallbacks and also serves as the messages delegate, sign-out notifier and maps
 * analytics sink for the modules it creates.
 */
@Suppress("LeakingThis")
abstract class BaseApplication : Application(), MessagesModuleDelegate,
    Application.ActivityLifecycleCallbacks, SignOutNotifier, MapsModuleAnalytics {
    companion object {
        protected val TAG = Logger.getTag(BaseApplication::class.java)

        /**
         * Set by the init block when the process constructs the application, so it is ready before
         * onCreate; because it is lateinit, reading it earlier throws.
         */
        lateinit var instance: BaseApplication

        /**
         * The same application as [instance], for callers that ask for it as a function.
         */
        @JvmStatic
        @JvmName("getApplicationInstance")
        fun getInstance(): BaseApplication = instance
        /**
         * Raised in onActivityCreated and lowered in onActivityDestroyed, so it counts activities
         * created but not yet destroyed. When it reaches zero, the takeover animation flag is
         * reset.
         */
        var ACTIVITY_COUNT: Int = 0
        /**
         * APP_USER_ID and APP_ID are lateinit and first assigned in initializeDefaultModule, so
         * reading them before that throws. VENUE_ID is the singleVenueId, or the first listed
         * venue when that is null.
         */
        lateinit var APP_USER_ID: String
        var VENUE_ID: String? = null
        lateinit var APP_ID: String
        var BUILD_NUMBER: String? = null
        private const val COMMERCE_ORDERING_ZONES = "commerce_ordering_zones"

        /**
         * Get the label of this application.
         *
         * @return application name
         */
        fun getApplicationName(context: Context): String {
            // A labelRes of 0 means the label is not a string resource, so the literal
            // nonLocalizedLabel is used instead of getString.
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
        }

        fun saveLogToDB(entity: LoggerEventsEntity) {
            SaveLogToDbTask(entity).execute()
        }
    }

    /**
     * Updated both when an activity is created and when one is resumed, so it points at the last
     * activity to do either.
     */
    var currentActivity: Activity? = null
        protected set

    abstract val mapsModule: MapsModule
    protected var mTakeOverDataHolder: TakeoverDataHolderRepository? = null
    var messagesBadgeUpdater: MessagesBadgeUpdater? = null
    lateinit var poiModule: PoiModule
        protected set
    protected var myToolsPlugins: MutableList<AccountPluginItem>? = null
    /**
     * Venue id read by currentVenueId and written by initializeDefaultModule, setSelectedVenueId
     * and venueObserver. Only setSelectedVenueId also updates DefaultsModule.currentUiVenueId,
     * which selectedVenueId reads, so the two getters can differ after a venue initializes.
     */
    private var mSelectedVenueId: String? = null
    /**
     * Get the current authManager.
     *
     * @return a [AuthManager]
     */
    lateinit var authManager: AuthManager
        protected set

    lateinit var defaultsModuleConfig: DefaultsModuleConfig
    protected var mTicketsConfig: TicketsConfig? = null
    protected var mTicketsModule: TicketsModule? = null
    var userModule: UserModule? = null
        protected set
    var baseModuleConfig: BaseModuleConfig? = null
        protected set
    var venueModule: VenueModule? = null

    lateinit var appDB: AppDatabase
        protected set
    /**
     * Reads through DefaultsModule on each access and throws if its messagesModule has not been
     * set.
     */
    val messagesDataProvider: MessagesDataProvider
        get() = DefaultsModule.instance.messagesModule!!.dataProvider
    var mInfoDataProvider: InfoDataProvider? = null

    /**
     * Maps the empty string stored in DefaultsModule to null, the reverse of currentVenueId:
     * currentUiVenueId "" gives null, while "v1" gives "v1".
     */
    val selectedVenueId: String?
        get() {
            val id = DefaultsModule.instance.currentUiVenueId
            return if (id == "") null else id
        }

    /**
     * Created on first access and reused afterwards; onPoiWalkingPath forwards to it.
     */
    val googleAnalytics: DefaultGoogleAnalytics by lazy { DefaultGoogleAnalytics(this) }

    lateinit var mapsDataProvider: MapsDataProvider

    var mSelectedVenueName: String? = null
    var authToken: String? = null
    var trackerModule: TrackerModule? = null
        protected set
    private lateinit var trackerConfig: TrackerConfig
    private var mShowSignInPrompt = true

    /**
     * Throws if DefaultsModule has no webServiceManager yet.
     */
    fun getWebServiceManager(): WebServiceManager {
        return DefaultsModule.instance.webServiceManager!!
    }

    val isMultiVenue: Boolean
        get() = defaultsModuleConfig.isMultiVenue

    val isInVenue: Boolean
        get() = DefaultsModule.instance.deviceLocationIsInVenue

    open val navigationActivityClass: Class<*>
        get() = BaseNavigationActivity::class.java

    var isInBackground = true
        protected set

    var navigationListener: BaseNavigationListener? = null

    val appVersionName: String
        get() = defaultsModuleConfig.versionName

    /**
     * The prompt shows only while the flag is still true, no user account exists and identity is
     * enabled. The setter changes just the flag.
     */
    @Deprecated("use shouldShowSignInPrompt() instead")
    var isShowSignInPrompt: Boolean
        get() = mShowSignInPrompt && !authManager.hasUserAccount() && defaultsModuleConfig.isIdentityEnabled
        set(showSignInPrompt) {
            mShowSignInPrompt = showSignInPrompt
        }

    /**
     * Same test as the deprecated property, but signed-in state comes from a suspend call on
     * AuthManager. Because && short-circuits, no auth call is made when the flag is false.
     */
    suspend fun shouldShowSignInPrompt(): Boolean {
        return mShowSignInPrompt
            && !authManager.isUserSignedInAsync()
            && defaultsModuleConfig.isIdentityEnabled
    }

    val messagesModule: MessagesModule?
        get() = DefaultsModule.instance.messagesModule

    /**
     * Bound to the main looper so venueObserver can move work onto the main thread, whichever
     * thread delivers the venue.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    var seasonPassModule: SeasonPassModule? = null
    /**
     * A PublishSubject passes events only to observers subscribed at that moment. Events
     * registered before anyone subscribes to the hidden observable are not replayed.
     */
    private val appAnalyticsSubject: Subject<AnalyticsEvent> = PublishSubject.create()

    override fun onCreate() {
        super.onCreate()

        // Firebase Performance trace around the startup work below; it is stopped at the end of
        // onCreate.
        val trace = FirebasePerformance.getInstance().newTrace("BaseAppOnCreate")
        trace.start()

        Log.d(TAG, "onCreate called: ")

        //init SharedPreferences helper
        AppUserIdSharedPrefs.init(this)
        SharedOkHttpClient.init(this)

        FirebaseApp.initializeApp(this)
        // This database is later passed to the info provider and the tracker config, so onCreate
        // must run before initializeDefaultModule.
        appDB = AppDatabase.getAppDatabase(applicationContext)

        try {
            //increment the app launched counter
            val prefs = SharedPrefsHelper.getDefaultSharedPreferences(applicationContext)
            // The counter starts at 0 when absent, so the first launch stores 1 and a stored 4
            // becomes 5. Any failure is recorded to Crashlytics and startup carries on.
            val launchCount = prefs.getLong("COUNT_LAUNCH", 0)
            prefs.edit().putLong("COUNT_LAUNCH", launchCount + 1).apply()
        } catch (e: Exception) {
            e.printStackTrace()
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }

        trace.stop()
    }

    /**
     * Stores the id of each initialized venue, then notifies the info provider on the main thread.
     * It dereferences mInfoDataProvider, which getInfoDataProvider sets during
     * initializeDefaultModule.
     */
    internal val venueObserver = Observer<Venue> { venue ->
        mSelectedVenueId = venue.id

        //Hop over to main thread.
        mHandler.post { mInfoDataProvider!!.onVenueInitialized(venue) }
    }

    /**
     * Runs at construction, before onCreate, so the companion instance is usable as soon as the
     * process creates the application.
     */
    init {
        instance = this
    }

    /**
     * Must be called after onCreate, because it needs appDB and the preference helpers set up
     * there. The steps are ordered by dependency: the config and VENUE_ID feed setupTracker,
     * baseModuleConfig must be set before the events, info, POI and user modules read it with !!,
     * and authManager must exist before the POI and user modules are built. Returns the same
     * BaseModuleConfig that is stored in baseModuleConfig.
     */
    fun initializeDefaultModule(defaultsModuleConfig: DefaultsModuleConfig): BaseModuleConfig {

        this.defaultsModuleConfig = defaultsModuleConfig
        APP_USER_ID = AppUserIdSharedPrefs.getAppUserId()
        APP_ID = defaultsModuleConfig.appIdForServer
        VENUE_ID = defaultsModuleConfig.singleVenueId
        // Only a null singleVenueId falls back to the list; for example, null with list ["a","b"]
        // gives "a". If both are missing, VENUE_ID stays null and setupTracker throws on
        // VENUE_ID!!.
        if (VENUE_ID == null && defaultsModuleConfig.venueIdList.isNotEmpty()) {

            VENUE_ID = defaultsModuleConfig.venueIdList[0]
        }
        mSelectedVenueId = VENUE_ID
        instance = this

        val moduleConfig = createBaseModuleConfig(defaultsModuleConfig)
        baseModuleConfig = moduleConfig
        // setupTracker reads isMultiVenue, so it depends on defaultsModuleConfig being assigned
        // above.
        setupTracker(APP_USER_ID, defaultsModuleConfig)
        val venueModuleConfig = VenueModuleConfig(moduleConfig)
        VenueModule.initialize(venueModuleConfig,this)
        // Venue loading runs in a coroutine on the main dispatcher, so the rest of this method
        // continues without waiting for it.
        GlobalScope.launch(Dispatchers.Main) {
            val venueData = VenueModule.instance.start(defaultsModuleConfig.venueIdList)
            for (venue in venueData) {
                if (venue == null) continue
                val details = venue.details
                if (details == null || details.isEmpty()) continue

                for (detail in details) {
                    if (detail == null) continue
                    // Only a detail whose id is the ordering-zones key and that carries a value is
                    // handed to CommerceRepository, keyed by its venue id. Null venues, venues
                    // without details and null details are skipped.
                    if (COMMERCE_ORDERING_ZONES == detail.id) {
                        if (detail.valueVenueDetail != null) {
                            CommerceRepository.setCommerceOrderingZones(venue.id, detail)
                        }
                    }
                }
            }
            // Registered with observeForever, so it receives venue updates without a lifecycle
            // owner.
            VenueModule.instance.onVenueInitialized().observeForever(venueObserver)
        }
        // From here on, every activity created or resumed passes through the callbacks below;
        // activities created before this call are not counted in ACTIVITY_COUNT.
        registerActivityLifecycleCallbacks(this)
        setupSeasonPassModule()

        // Headers built from the user id and the server app id, passed to AuthManager through
        // AuthTokenServiceInterceptorConfig together with the identity credentials.
        var customHeaders = HashMap<String, String>()
        customHeaders.put("app-user-id", APP_USER_ID)
        customHeaders.put("appID", defaultsModuleConfig.appIdForServer)
        authManager = AuthManager(this, defaultsModuleConfig.identityBaseUrl,
            AuthTokenServiceInterceptorConfig(defaultsModuleConfig.identityUserName,
                defaultsModuleConfig.identityUserPassword, customHeaders),
            null, this)

        val eventsModuleConfig = ModuleManager.createEventsModuleConfig(baseModuleConfig!!)
        Events2Module.init(this,eventsModuleConfig)

        setupUserPreferencesModule()

        // Fast track setup runs when the brand flag is on or at least one venue supports it.
        if (defaultsModuleConfig.isBrandFastTrackEnabled || defaultsModuleConfig.supportsFastTrackVenues.isNotEmpty()) {
            setupQSmartModule()
        }

        setupHomeModule()

        // Default to 1.0 if getBuildNumber is empty.
        val buildNumber = if (defaultsModuleConfig.buildNumber.isEmpty()) "1.0" else defaultsModuleConfig.buildNumber

        getInfoDataProvider(buildNumber)
        // Passes the signed-in state as it is at this moment; a later sign-in does not change the
        // value given here.
        poiModule = ModuleManager.createPoiModule(
            baseModuleConfig!!,
            authManager.isUserSignedIn,
            isFastTrackEnabled,
            defaultsModuleConfig.isRideWaitTimesEnabled
        )
        poiModule.isAnonymousRWTGated = isAnonymousGatedRideWaitTimesEnabled
        poiModule.isLocationRWTGated = isLocationGatedRideWaitTimesEnabled
        // hide() exposes only the Observable side, so the user module can subscribe but cannot
        // emit into the subject.
        val analyticsObservable = appAnalyticsSubject.hide()
        userModule = ModuleManager.createUserModule(baseModuleConfig!!, defaultsModuleConfig, authManager, analyticsObservable)

        //start tracker only if permission has been granted
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        // Without fine location permission the tracker is left unstarted; startTrackerModule
        // checks again when a push token arrives.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onCreate: permission check failed, user must grant permissions")
        } else {
            trackerModule?.start()
        }


        // The observer is never removed and only logs. Only the enter and exit codes get names; any other
        // transition is logged as OTHER.
        trackerModule?.currentVenueIdLiveData?.observeForever { venueBoundaryTransition ->
            Log.d(TAG, "onChanged: venue boundary = $venueBoundaryTransition")
            val trans = venueBoundaryTransition.boundaryTransition

            val boundaryTransStr = when (trans) {
                VenueBoundaryTransition.VENUE_ENTER -> "VENUE_ENTER"
                VenueBoundaryTransition.VENUE_EXIT -> "VENUE_EXIT"
                else -> "OTHER"

            }

            Log.d(TAG, "onChanged: ${venueBoundaryTransition.venueId} $boundaryTransStr ${venueBoundaryTransition.timeInMilli}")
        }

        // Enqueued here and again on each pushTokenGenerated call.
        RegistrationWorker.enqueueWorkRequest(this)
        return moduleConfig

    }

    /**
     * Read from a bool resource, so the value is fixed by the build's resources.
     */
    fun hasPromotedEvents(): Boolean {
        return resources.getBoolean(R.bool.hasPromotedEvents)
    }

    /**
     * Null maps to "", so callers always get a String; selectedVenueId does the reverse mapping on
     * DefaultsModule's copy.
     */
    val currentVenueId: String
        get() = if (mSelectedVenueId == null) "" else mSelectedVenueId!!

    /**
     * A null id is stored as null here but passed as "" to DefaultsModule, the background update,
     * the info provider and the tickets module. The update in GlobalScope is not awaited, so it
     * may finish after this method returns. The name lookup uses the raw id and runs only for
     * multi-venue apps.
     */
    fun setSelectedVenueId(venueId: String?) {
        mSelectedVenueId = venueId

        val currentVenueId = venueId ?: ""

        DefaultsModule.instance.currentUiVenueId = currentVenueId
        GlobalScope.launch {
            updateSelectedVenueId(currentVenueId, this@BaseApplication)
        }

        if (isMultiVenue) {
            setSelectedVenueName(MultiVenueDataInteractor.getVenueName(this, mSelectedVenueId))
        }
        mInfoDataProvider?.setCurrentVenue(currentVenueId)

        if (isTicketModuleEnabled) {
            mTicketsModule?.changeVenue(currentVenueId)
        }

    }

    protected abstract val isAnonymousGatedRideWaitTimesEnabled: Boolean

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        ACTIVITY_COUNT++
        currentActivity = activity
        // TakeoverDataHolderRepository is a singleton object, so every call assigns the same
        // holder.
        mTakeOverDataHolder = TakeoverDataHolderRepository
        // Navigation activities receive the shared providers when they are created.
        // mapsDataProvider is lateinit and must be assigned before any such activity is created,
        // or this read throws.
        if (activity is BaseNavigationActivity) {
            activity.messagesDataProvider = messagesDataProvider
            activity.infoDataProvider = mInfoDataProvider
            activity.mapsDataProvider = mapsDataProvider
            activity.trackerModule = trackerModule
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * Plugin sections are rebuilt on every resume, so each call sees the subclass's current
     * getUserPluginSections result. userModule must already exist, which requires
     * initializeDefaultModule to have run.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        userModule!!.setAccountOverviewFragmentPlugin(getUserPluginSections())
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // The pre-decrement compares the new count: with two activities alive, the first destroy
        // leaves 1, and the second reaches 0 and clears isAnimationShown.
        if (--ACTIVITY_COUNT == 0) {
            mTakeOverDataHolder?.isAnimationShown = false
        }
        AppDatabase.destroyInstance()
    }

    protected abstract val isLocationGatedRideWaitTimesEnabled: Boolean

    protected abstract val isFastTrackEnabled: Boolean

    abstract val isTicketModuleEnabled: Boolean

    protected abstract fun setupUserPreferencesModule()

    protected abstract fun setupHomeModule()

    protected abstract fun setupQSmartModule()

    abstract fun refreshFastTrackPasses()

    abstract val isFoodAndBevEnabled: Boolean

    abstract fun setInVenue(inVenue: Boolean, venueId: String)

    @Throws(JSONException::class)
    abstract fun updateVQEventsInfo(jsonObject: JSONObject)

    @Throws(JSONException::class)
    abstract fun showRideReadyNotification(jsonObject: JSONObject, message: String?)

    /**
     * Called when a push token has been generated.
     *
     * @param pushToken token
     */
    fun pushTokenGenerated(pushToken: String?) {
        RegistrationWorker.enqueueWorkRequest(this)
        startTrackerModule(pushToken)

    }

    /**
     * With a token, the tracker config gets it as pushDeviceToken and the notification state is
     * posted; without one, only a log line is written. The permission-gated start runs in both
     * cases.
     */
    private fun startTrackerModule(token: String?) {
        if (null != token) {
            Log.d(TAG, "onCreate: token != null")
            val conf = trackerModule?.trackerConfig
            if (null != conf) {
                conf.pushDeviceToken = token
            }
            trackerModule?.postAppNotificationState()
        } else {
            Log.i(TAG, "onCreate: token == null")
        }
        val permissionCheck = ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onCreate: permission check failed, user must grant permissions")
        } else {
            trackerModule?.start()
        }
    }

    /**
     * Initializes DBFlow's FlowManager with a default configuration for this application; no
     * SeasonPassModule instance is created here.
     */
    private fun setupSeasonPassModule() {
        FlowManager.init(FlowConfig.Builder(this).build())
    }

    /**
     * A null id is ignored, and nothing happens until mTicketsConfig has been assigned.
     */
    fun setCustomerUuId(customerUuId: String?) {
        if (customerUuId != null) {
            mTicketsConfig?.customerUuId = customerUuId
        }
    }

    protected abstract fun setUpTicketsModule(defaultsModuleConfig: DefaultsModuleConfig): TicketsModule?

    abstract fun getUserPluginSections(): List<AccountPluginSection>

    /**
     * The list is created on first add, and each descriptive item is wrapped with the shared
     * layout and a DescriptivePluginListener.
     */
    protected fun addMyToolsPlugin(descriptivePluginItem: DescriptivePluginItem) {
        myToolsPlugins = if (myToolsPlugins == null) ArrayList() else myToolsPlugins
        myToolsPlugins?.add(
            AccountPluginItem(
                R.layout.descriptive_plugin_view,
                DescriptivePluginListener(descriptivePluginItem)
            )
        )
    }

    /**
     * Null items are dropped.
     */
    protected fun addMyToolsPlugin(item: AccountPluginItem?) {
        if (item != null) {
            myToolsPlugins = if (myToolsPlugins == null) ArrayList() else myToolsPlugins
            myToolsPlugins?.add(item)
        }
    }

    /**
     * Same update as onActivityResumed, for when the plugin sections change while an activity is
     * already showing.
     */
    fun refreshPluginList() {
        userModule!!.setAccountOverviewFragmentPlugin(getUserPluginSections())
    }

    /**
     * Passes the content version and the resolved venueId. For example, singleVenueId "" with
     * list ["a", "b"] gives venueId "a". This method also assigns baseModuleConfig itself.
     */
    private fun createBaseModuleConfig(config: DefaultsModuleConfig): BaseModuleConfig {
        var venueId = config.singleVenueId
        //If single venueId is empty, default single venueId to first venue in venue list
        if ("" == venueId && config.venueIdList.isNotEmpty()) {
            venueId = config.venueIdList[0]
        }
        // CacheConfiguration gets two true flags and WebServiceManager.defaultTtls. The venue id
        // passed is the resolved one above, not config.singleVenueId.
        val moduleConfig = BaseModuleConfig(
            this,
            CacheConfiguration(
                true,
                true,
                WebServiceManager.defaultTtls
            ),
            config.appIdForServer,
            config.baseUrl,
            config.customerId,
            APP_USER_ID,
            config.appServerUserName,
            config.appServerPassword,
            config.contentVersion,
            venueId,
            config.versionName,
            config.venueIdList
        )

        // These values are not constructor parameters, so they are copied onto the config after
        // construction.
        moduleConfig.eventDayLimit = config.eventDayLimit
        moduleConfig.themePark = config.isThemePark
        moduleConfig.isSkiResort = config.isSkiResort
        baseModuleConfig = moduleConfig
        return moduleConfig
    }

    protected abstract fun setupCommerceModule()

    /**
     * Forwards sign-out to the user module if one exists; nothing else is reset here.
     */
    open override fun onAuthSignOut() {
        userModule?.notifyUserIsSignedOut()
    }

    override fun onOfferRedeemed() {

    }

    override fun onOfferRedemptionCancelled() {

    }

    abstract fun showExpirationInAppMessage(venueId: String, reservationId: String, poiId: String, message: String)

    /**
     * Builds the provider only once, and the first call also registers it with the InfoModule
     * singleton. baseModuleConfig and appDB must already be set.
     */
    private fun getInfoDataProvider(buildNumber: String): InfoDataProvider {
        if (mInfoDataProvider == null) {

            mInfoDataProvider =
                ModuleManager.createInfoDataProvider(baseModuleConfig!!, appDB, buildNumber, getApplicationName(this))
            val config = mInfoDataProvider!!.config
            val infoModule = InfoModule.getInstance(this, config)
            infoModule.setInfoDataProvider(mInfoDataProvider!!)
        }
        return mInfoDataProvider!!
    }

    /**
     * Uses VENUE_ID rather than the venue resolved by createBaseModuleConfig, and passes
     * multiVenueUrl only for multi-venue apps. The TrackerModule it creates is not started here;
     * starting waits for location permission.
     */
    private fun setupTracker(appUserId: String, config: DefaultsModuleConfig) {
        Log.d(TAG, "setupTracker called: ")
        val venueId = VENUE_ID!!
        val baseUrl = config.baseUrl
        val multiVenueUrl = if (isMultiVenue) config.multiVenueUrl else null
        val appServerUserName = config.appServerUserName
        val appServerPassword = config.appServerPassword
        val appIdForServer = config.appIdForServer
        val versionName = config.versionName

        val intent = Intent(this, navigationActivityClass)
        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val trackerInteractor: TrackerModuleInteractor = TrackerModuleInteractorImpl()
        trackerConfig = TrackerConfig(this, 1100, 2500, 1100, 300000, 1000, 5f, 10000, 30f, 2, 200f,
            venueId, 0, baseUrl, multiVenueUrl, appServerUserName, appServerPassword, appIdForServer,
            appUserId, versionName, null, null, null, null,
            trackerInteractor, appDB, config.beaconScanningEnabled)

        trackerModule = TrackerModule(this, trackerConfig, true)
    }

    /**
     * Nothing happens for a POI without an id. The intent is started from the application context,
     * which requires FLAG_ACTIVITY_NEW_TASK.
     */
    fun showPoiDetail(context: Activity, poi: Poi) {
        val id = poi.id
        if (id != null) {
            val intent = PoiDetailActivity.createIntent(context, poi, "")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Null or empty ids are ignored; otherwise the activity is started in a new task, as in
     * showPoiDetail.
     */
    fun showEventDetail(context: Activity, eventId: String?) {
        if (eventId != null && eventId.isNotEmpty()) {
            val intent = EventDetailActivity.createIntent(context, eventId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * overridePendingTransition is an Activity method, so the slide animation is set on the
     * calling activity right after the start.
     */
    fun startVenueHomePage(multiVenueHomeActivity: FragmentActivity, venueId: String, showWaitTimes: Boolean) {
        val intent = BaseNavigationActivity.startVenueHomeIntent(multiVenueHomeActivity, venueId, showWaitTimes)
        startActivity(intent)
        multiVenueHomeActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun setSelectedVenueName(selectedVenueName: String?) {
        mSelectedVenueName = selectedVenueName
    }

    /**
     * Resolves an integer resource named after the venue; "park-1" looks up park_1_MAP_VERSION,
     * since resource names cannot contain hyphens. An unknown name gives identifier 0, and
     * getInteger then throws Resources.NotFoundException.
     */
    fun getVenueMapVersion(venueId: String): Int {
        if (venueId.contains("-")) {
            // venues whose id have a "-"
            return resources.getInteger(
                resources.getIdentifier(
                    venueId.replace("-", "_") + "_MAP_VERSION", "integer",
                    instance.packageName
                )
            )
        }
        return resources.getInteger(
            resources.getIdentifier(
                venueId + "_MAP_VERSION", "integer",
                instance.packageName
            )
        )
    }

    /**
     * Uses the same naming rule as getVenueMapVersion with a string resource and the _MAP_ID
     * suffix, so "park-1" reads park_1_MAP_ID. An unknown name throws in the same way.
     */
    fun getVenueMapId(venueId: String): String {
        if (venueId.contains("-")) {
            // venues whose id have a "-"
            return getString(
                resources.getIdentifier(
                    venueId.replace("-", "_") + "_MAP_ID", "string",
                    instance.packageName
                )
            )
        }
        return getString(resources.getIdentifier(venueId + "_MAP_ID", "string", instance.packageName))
    }

    /**
     * Fire-and-forget: any exception from fetchToken, including ones from the module setups, is
     * printed and dropped, and the caller is not told.
     */
    fun makeTokenCall() {
        GlobalScope.launch {
            try {
                fetchToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    abstract fun setUiVenue(venueId: String)

    /**
     * Fetch new token from auth manager.
     */
    suspend fun fetchToken(): String? {
        val token =  authManager.fetchAccessToken(null)
        authToken = token

        setUpTicketsModule(defaultsModuleConfig)
        setupCommerceModule()

        return token
    }

    /**
     * Delivered synchronously, and only to observers subscribed at the time of the call.
     */
    fun registerAnalyticsEvent(analyticsEvent: AnalyticsEvent) {
        appAnalyticsSubject.onNext(analyticsEvent)
    }

    override fun onPoiWalkingPath(poi: Poi) {
        googleAnalytics.onPoiWalkingPath(poi)
    }

}
