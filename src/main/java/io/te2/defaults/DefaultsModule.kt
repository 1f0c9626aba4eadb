/*
 * Creates one process-wide object, built through initialize, that connects many feature modules to
 * each other. The constructor installs bridge objects into each module's data-retriever or
 * data-bridge slot, so those modules can reach venue, maps, queueing, user, tracker and
 * season-pass data through this object. The bridges are installed only when baseModuleConfig
 * carries a venueId. That same block seeds currentUiVenueId, whose setter sends the venue id to
 * every module on a background coroutine. The constructor dereferences trackerModule with !!, so
 * initialize needs a non-null tracker, and instance throws until initialize has run.
 */
package io.te2.defaults

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import biz.te2.seasonpasses.SeasonPassModule
import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingEntitlement
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.activity.EventDetailActivity
import com.renvodex.android.te2.infos.InfoModule
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.activity.PoiDetailActivity
import com.renvodex.android.te2.maps.activity.WalkingDirectionsActivity
import com.renvodex.android.te2.maps.util.TimeFormatUtils
import com.renvodex.android.te2.messages.MessagesModule
import com.renvodex.android.te2.tracker.TrackerModule
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.android.te2.venue.openhours.HoursRepository
import com.renvodex.te2.core.ActivateVirtualQueueStatus
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.BeaconInfo
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.openinghours.ParkHoursData
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import com.renvodex.te2.core.model.userpreferences.UserPreference
import com.renvodex.te2.core.network.BaseModuleConfig
import io.te2.accessopayment.AccessoPaymentModule
import io.te2.defaults.analytics.DefaultGoogleAnalytics
import io.te2.defaults.modules.ModuleManager
import io.te2.defaults.modules.WebServiceManager
import io.te2.defaults.multivenue.MultiVenueDataInteractor
import io.te2.poi.PoiModule
import io.te2.poi.PoiModuleRepository
import io.te2.qsmart.QSmartModule
import io.te2.tickets.TicketsModule
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import te2.io.commerce.CommerceModule
import te2.io.home.HomeModule
import te2.io.userpreferences.UserPreferencesModule
import te2.io.userpreferences.UserPreferencesRepository

/**
 * Instances are created only through the companion's initialize; each call replaces the previously
 * stored instance.
 */
class DefaultsModule {

    /*
     * Module Instances
     */

    private val userModule: UserModule?
    private val application: Application
    /**
     * Feature flags from this config decide which optional bridges the constructor installs (fast
     * track, ski resort, Accesso pay). The currentUiVenueId setter also reads it to decide whether
     * AccessoPaymentModule gets the venue id.
     */
    val defaultsModuleConfig: DefaultsModuleConfig
    private val baseModuleConfig: BaseModuleConfig?
    private val trackerModule: TrackerModule?
    val mapsModule: MapsModule
    /**
     * Held so the currentUiVenueId setter can push venue changes to it. The PoiModule bridge below
     * is installed on PoiModule.getInstance(), not through this field.
     */
    private val poiModule: PoiModule
    private val ticketsModule: TicketsModule?
    private val seasonPassModule: SeasonPassModule?
    val messagesModule: MessagesModule?
    val webServiceManager: WebServiceManager?
    private val defaultsTrackerEventListener: DefaultsTrackerEventListener
    /**
     * Per-venue in-venue flags keyed by venue id, written by setInVenue. A later write for the
     * same id replaces the earlier value.
     */
    private val inVenueMap = mutableMapOf<String, Boolean>()

    /**
     * Private so that construction goes through initialize. The order is: store the modules, build
     * the optional messages and web-service helpers, build the tracker listener, then install the
     * bridges. Bridges read fields such as mapsModule and trackerModule when they are called, not
     * when they are created.
     */
    private constructor(
        application: Application,
        defaultsModuleConfig: DefaultsModuleConfig,
        baseModuleConfig: BaseModuleConfig?,
        trackerModule: TrackerModule?,
        mapsModule: MapsModule,
        poiModule: PoiModule,
        userModule: UserModule?,
        googleAnalytics: DefaultGoogleAnalytics?,
        ticketsModule: TicketsModule?,
        seasonPassModule: SeasonPassModule?,
        authManager: AuthManager
    ) {
        this.application = application
        this.defaultsModuleConfig = defaultsModuleConfig
        this.baseModuleConfig = baseModuleConfig
        this.trackerModule = trackerModule
        this.mapsModule = mapsModule
        this.poiModule = poiModule
        this.userModule = userModule
        this.ticketsModule = ticketsModule
        this.seasonPassModule = seasonPassModule
        // messagesModule and webServiceManager are null whenever baseModuleConfig is null. Code
        // that uses them has to handle that case.
        messagesModule = baseModuleConfig?.let { ModuleManager.createMessagesModule(it) }
        webServiceManager = baseModuleConfig?.let { WebServiceManager(it) }
        // The listener receives trackerModule!!, so construction throws NullPointerException when
        // no tracker module is passed.
        defaultsTrackerEventListener =
            DefaultsTrackerEventListener(application, mapsModule, userModule, googleAnalytics, trackerModule!!, CommerceModule, Events2Module, UserPreferencesModule, seasonPassModule, ticketsModule)
        // If baseModuleConfig or its venueId is null, this whole block is skipped. No module gets
        // a bridge, and currentUiVenueId keeps its initial value.
        baseModuleConfig?.venueId?.let { venueId ->
            currentUiVenueId = venueId
            Events2Module.dataRetriever = object : Events2Module.Events2ModuleAppRepositoryBridge {
                    override fun getHasInternetConnectionLiveData(): LiveData<Boolean> =
                        this@DefaultsModule.getHasInternetConnectionLiveData()

                    // Looks up the venue by currentUiVenueId as it stands at call time. The other
                    // bridges ask VenueModule for its current venue instead.
                    override suspend fun fetchVenue(): Venue = VenueModule.getInstance().getVenueById(currentUiVenueId)

                    // Turns the Play Services Task into a suspend call: a success resumes with the
                    // POI list, and a failure rethrows the task's exception in the caller.
                    override suspend fun getMapPoisAsync(venueId: String) =
                        suspendCoroutine<List<Poi>> { cont ->
                            val tsk = mapsModule.mapsDataProvider.fetchPoisTask(venueId)
                            tsk.addOnSuccessListener {
                                cont.resume(it)
                            }
                            tsk.addOnFailureListener {
                                cont.resumeWithException(it)
                            }
                        }

                    override fun shouldShowWalkingDirections(): Boolean =
                        mapsModule.mapsModuleRepository.shouldShowWalkingTime

                    // If the walking-path task succeeds with null, the continuation maps it to an
                    // empty list. If the task failed, reading result inside the continuation
                    // throws, so the returned task fails too.
                    override fun getWalkingPath(poi: Poi): Task<List<Position>> =
                        mapsModule.mapsModuleRepository.getWalkingPath(application, poi).continueWith { it.result.orEmpty() }

                    // Throws IllegalArgumentException when the POI has no position. Throws
                    // IllegalStateException when the repository returns no walking time, so
                    // callers must catch both.
                    override suspend fun getWalkingTimeTask(poi: Poi): Long {
                        val poiPosition =
                            poi.position ?: throw IllegalArgumentException("poi must have position")
                        return mapsModule.mapsModuleRepository.getWalkingTimeTask(poiPosition)
                            ?: throw IllegalStateException("no walking time to the poi")
                    }

                    // Three outcomes. A known time is formatted, for example with TimeFormatUtils.
                    // A null time with shuttles enabled gives the requires_shuttle text. A null
                    // time without shuttles gives an empty string.
                    override fun getWalkingTimeText(walkingTime: Long?): String {
                        return if (walkingTime != null) {
                            TimeFormatUtils.getTimeFormatted(application, walkingTime)
                        } else if (mapsModule.isShuttleEnabled) {
                            application.getString(R.string.requires_shuttle)
                        } else ""
                    }

                    // Only opens details when the POI has a non-empty id; otherwise it does
                    // nothing. Assigning flags replaces any flags that createIntent set, leaving
                    // only FLAG_ACTIVITY_NEW_TASK.
                    override fun launchPoiDetails(activity: Activity, poi: Poi) {
                        poi.id?.let {
                            if (it.isNotEmpty()) {
                                val intent = PoiDetailActivity.createIntent(activity, it)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivity(intent)
                            }
                        }
                    }

                    // An empty poiId is ignored. As above, the flags assignment overwrites the
                    // intent's earlier flags.
                    override fun launchWalkingManActivity(activity: Activity, poiId: String) {
                        poiId.let {
                            if (it.isNotEmpty()) {
                                val intent =
                                    WalkingDirectionsActivity.createIntent(activity, it)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivity(intent)
                            }
                        }
                    }

                    // Returns the last location the tracker's LiveData holds and does not wait for
                    // a new fix. It throws when tracking is off, when there is no tracker, or when
                    // no location has been received yet.
                    override suspend fun getLastKnownLocationAsync(): Location {
                        val location = trackerModule?.locationLiveData?.value
                        if (trackerModule?.isLocationOn != true || location == null) {
                            throw IllegalStateException("Location is not enabled")
                        }
                        return location
                    }
                }
            // observeForever is not bound to any lifecycle, so every selected POI keeps being
            // forwarded to CommerceModule for as long as this LiveData lives. This code never
            // removes the observer.
            PoiModuleRepository.selectedPoiLiveData
                .observeForever {
                    CommerceModule.onPoiSelected(it)
                }

            // Same forwarding for category selections: each emitted category goes to
            // CommerceModule.onCategorySelected.
            PoiModuleRepository.selectedCategoryLiveData
                .observeForever {
                    CommerceModule.onCategorySelected(it)
                }

            CommerceModule.dataRetriever = object : CommerceModule.CommerceModuleAppRepositoryBridge {
                override val hasInternetConnectionLiveData: LiveData<Boolean>
                    get() = this@DefaultsModule.getHasInternetConnectionLiveData()


                override suspend fun fetchVenue(): Venue =
                    VenueModule.getInstance().getCurrentVenue()

                // Each read of this property subscribes again and returns a new task. Callers
                // should therefore keep the task rather than reading the property repeatedly.
                override val userProfile: Task<User> get() {
                    val tsc = TaskCompletionSource<User>()
                    // Without a user module the task fails at once. Errors from the cached-user
                    // stream are wrapped
                    // in Exception.
                    userModule?.fetchCachedUser()?.subscribe({ tsc.setResult(it) }) { tsc.setException(Exception(it)) }
                        ?: tsc.setException(IllegalStateException("User module is not available"))

                    return tsc.task
                }

                override fun launchWalkingManActivity(activity: Activity, poiId: String) {
                    if (poiId.isNotEmpty()) {
                        val intent =
                            WalkingDirectionsActivity.createIntent(activity, poiId)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(intent)
                    }
                }

                // Read from BaseApplication on every access, so changes there show up without
                // reinstalling the bridge.
                override val isFoodAndBevEnabled: Boolean
                    get() = BaseApplication.getInstance().isFoodAndBevEnabled


                override fun getPoiName(poiId: String) =
                    mapsModule.getPoiName(poiId)

                // A tracker that is already started is restarted instead of started twice.
                // Permission data is logged after either path. With no tracker module, all three
                // calls are skipped.
                override fun startTrackerModule() {
                    if (trackerModule?.isStarted == true) trackerModule.restart() else trackerModule?.start()
                    trackerModule?.logRequestPermissionsData()
                }

                // Goes through SeasonPassModule.getInstance() rather than the seasonPassModule
                // field passed to the constructor.
                override suspend fun saveSeasonPassByQuickCode(quickCode: String): SeasonPassBridge? =
                    SeasonPassModule.getInstance().saveSeasonPassByQuickCode(quickCode)

                override val seasonPasses: Task<List<SeasonPassBridge>>
                    get() = SeasonPassModule.getInstance().seasonPasses
            }

            PoiModule.getInstance().setDataBridge(object : PoiModule.PoiModuleDataBridge {
                override fun fetchCategories(): Task<List<Category>> {
                    return mapsModule.mapsDataProvider.fetchCategories()
                }

                // Uses QSmartModule.venueId at call time, which the currentUiVenueId setter keeps
                // in step. The !! turns a null result from QSmartModule into a
                // NullPointerException in the caller.
                override suspend fun getAllPois(): QueueingPoiInfo =
                    QSmartModule.getAllPois(QSmartModule.venueId)!!

                override suspend fun getAllEventInfo(): QueueingGuestEventInfo =
                    QSmartModule.getAllEventInfo(QSmartModule.venueId)

                // Returns null when QSmartModule cannot say whether the site is open; the Boolean?
                // carries that third state through to the POI module.
                override suspend fun isParkSystemOpen(): Boolean? =
                    QSmartModule.isSiteOpen()
            })

            // Start User Preferences Module
            UserPreferencesModule.dataRetriever = object : UserPreferencesModule.UserPreferencesModuleAppRepositoryBridge {
                override suspend fun fetchVenue(): Venue = VenueModule.getInstance().getCurrentVenue()


                override fun getUserProfile(): Task<User> {
                    val tsc = TaskCompletionSource<User>()
                    // With a null userModule nothing subscribes, so the returned task fails at
                    // once.
                    userModule?.fetchCachedUser()
                        ?.subscribe({ tsc.setResult(it) }) { tsc.setException(Exception(it)) }
                        ?: tsc.setException(IllegalStateException("User module is not available"))

                    return tsc.task
                }

            }
            // End User Preferences Module

            // Start User Module
            UserModule.getInstance().setDataBridge(object : UserModule.UserModuleAppRepositoryBridge {

                override suspend fun fetchVenue(): Venue = VenueModule.getInstance().getCurrentVenue()

                // A null isMultivenue is treated as false.
                override fun launchPreferencesActivity(activity: Activity, isMultivenue: Boolean?) {
                    UserPreferencesModule.launchPreferencesActivity(activity, isMultivenue ?: false)
                }

                // Does nothing unless the user is signed in and order history is enabled. Both
                // conditions are checked on each call.
                override suspend fun refreshOrderHistoryData() {
                    if (UserPreferencesRepository.isUserSignedIn() && CommerceModule.isOrderHistoryEnabled) CommerceModule.refreshOrderHistoryData()
                }

                // Returns the LiveData at once, before getBrandInfoList has answered. The modules
                // list arrives later through the BrandInfoCallback that wraps this same LiveData.
                override fun getBrandInfoListItemsLiveData(): LiveData<List<Module>> {
                    val modules = MutableLiveData<List<Module>>()
                    MultiVenueDataInteractor.getBrandInfoList(
                        application,
                        BrandInfoCallback(modules)
                    )
                    return modules
                }

                override suspend fun venuePreferencesExist(venueId: String): Boolean =
                    UserPreferencesModule.venuePreferencesExist(venueId)

                override suspend fun customerPreferencesExist(): Boolean = UserPreferencesModule.customerPreferencesExist()

                override suspend fun getVenueUserPreferences(context: Context): List<UserPreference?>? = UserPreferencesModule.getVenueUserPreferences(context)
            })
            // End User Module

            // Start Maps Module
            MapsModule.getInstance().setDataBridge(object : MapsModule.MapsModuleAppRepositoryBridge {

                override suspend fun fetchVenue(): Venue = VenueModule.getInstance().getCurrentVenue()

                // Empty event ids are ignored. The intent is started with FLAG_ACTIVITY_NEW_TASK
                // as its only flag.
                override fun launchEventDetails(activity: Activity, eventId: String) {
                    if (eventId.isNotEmpty()) {
                        val intent =
                            EventDetailActivity.createIntent(activity, eventId)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(intent)
                    }
                }

                // Any Exception thrown by QSmartModule becomes FailedActivation, so callers get a
                // failed status instead of an exception.
                override suspend fun activateVirtualQueue(entitlementsList: List<ActivateSessionModalDTO>, venueId: String): ActivateVirtualQueueStatus? =
                    try { QSmartModule.activateVirtualQueue(entitlementsList, venueId)
                    } catch (e: Exception) { FailedActivation
                    }

                // The queue-related calls below pass the caller's venueId or arguments straight to
                // QSmartModule and return its nullable results unchanged.
                override suspend fun getAllEventInfo(venueId: String): QueueingGuestEventInfo? =
                    QSmartModule.getAllEventInfo(venueId)

                override suspend fun getPoiEntitlements(
                    entitlements: List<QueueingEntitlement>, poi: QueueingPoi?
                ): List<QueueingEntitlement>? = QSmartModule.getPoiEntitlements(entitlements, poi)

                override suspend fun getAllPois(venueId: String): QueueingPoiInfo? =
                    QSmartModule.getAllPois(venueId)

                override suspend fun getUpsellAddons(
                    activeSession: QueueingActiveSession?, poi: QueueingPoi
                ): List<QueueingAddOn?>? = QSmartModule.getUpsellAddons(activeSession, poi)

                override suspend fun hasPoiAddon(
                    activeSession: QueueingActiveSession?, poi: QueueingPoi
                ): Boolean? = QSmartModule.hasPoiAddon(activeSession, poi)

                override suspend fun getActiveSession(): QueueingActiveSession? =
                    QSmartModule.getActiveSession()

                override suspend fun isParkSystemOpen(): Boolean? =
                    QSmartModule.isSiteOpen()

                override suspend fun getEntitlementTypeDisplayLabel(entitlementType: String, locale: String, venueId: String): String? =
                    QSmartModule.getEntitlementTypeDisplayLabel(entitlementType, locale, venueId)
            })

            InfoModule.getInstance(application)
                .setDataBridge(object : InfoModule.InfoModuleAppRepositoryBridge {

                    override suspend fun getCurrentVenue(): Venue = VenueModule.getInstance().getCurrentVenue()

                    // Builds a new HoursRepository on each call and asks for hours for
                    // currentUiVenueId at that moment.
                    override suspend fun getParkHours(): ParkHoursData =
                        HoursRepository(application).getParkHoursData(currentUiVenueId)
                })

            // The QSmart bridge is installed when brand-wide fast track is on or at least one
            // fast-track venue is listed. For example, a config with the brand flag false but one
            // venue in supportsFastTrackVenues still installs it.
            if (defaultsModuleConfig.isBrandFastTrackEnabled || (defaultsModuleConfig.supportsFastTrackVenues.isNotEmpty())) {
                QSmartModule.dataRetriever = QSmartModuleBridge()
            }

            // Only ski-resort configs give HomeModule a data retriever; otherwise HomeModule
            // receives venue ids through the setter but no bridge.
            if (defaultsModuleConfig.isSkiResort) {
                HomeModule.setDataRetriever(HomeModuleBridge())
            }

            if (defaultsModuleConfig.isAccessoPayEnabled) {
                // The scheme is copied once, at construction. Later changes to the config's
                // accessoPayScheme are not passed on.
                AccessoPaymentModule.accessoPayScheme = defaultsModuleConfig.accessoPayScheme
                AccessoPaymentModule.accessoPaymentDataProvider = object : AccessoPaymentModule.AccessoPaymentDataProvider {
                    // Reads the cached access token on the IO dispatcher. A missing token is
                    // returned as an empty string rather than null.
                    override suspend fun getIdentityJwtToken(): String = withContext(Dispatchers.IO) {
                        authManager.fetchCachedAccessToken() ?: ""
                    }
                }
            }
        }
        // A snapshot taken once at the end of construction. Because the property is a val, later
        // changes to the listener's isInVenue are not reflected here.
        deviceLocationIsInVenue = defaultsTrackerEventListener.isInVenue
    }

    /**
     * Method used by modules to determine if the user is in the current venue
     *
     * @return True if the POI repository reports the current venue as entered, false otherwise
     */
    fun isUserInVenue(): Boolean {
        // Checks BaseApplication's currentVenueId against the POI repository. It does not consult
        // currentUiVenueId or the per-venue flags stored by setInVenue.
        return PoiModuleRepository.isInVenue(BaseApplication.getInstance().currentVenueId)
    }

    /**
     * SDK Module-agnostic method to get `LiveData` indicating whether or not there is internet connectivity
     *
     * @return `LiveData` to observe for internet connectivity
     */
    fun getHasInternetConnectionLiveData(): LiveData<Boolean> {
        // Each call builds a new mapped LiveData. It emits only while observed, mapping each
        // network details value to its isConnected flag. Throws NullPointerException if the module
        // was built without a tracker.
        return Transformations.map(trackerModule!!.networkDetailsLiveData) { networkDetails ->
            networkDetails.isConnected
        }
    }

    /**
     * The venue currently shown in the UI. Setting it passes the venue id on to the other modules.
     * @see VenueModule.setCurrentVenueId
     */
    var currentUiVenueId = ""
        set(value) {
            // The field is updated at once, but the modules receive the id later on a GlobalScope
            // coroutine. Each assignment launches its own coroutine, and within it the modules are
            // updated one after another in the order written.
            field = value
            GlobalScope.launch {
                VenueModule.getInstance().setCurrentVenueId(value)
                // Also writes the id back into baseModuleConfig, so code reading the shared config
                // sees the same venue.
                baseModuleConfig?.venueId = value
                mapsModule.setVenueId(value)
                poiModule.setVenueId(value)
                messagesModule?.setCurrentVenueId(value)
                Events2Module.setCurrentVenue(value)
                CommerceModule.setCurrentVenue(value)
                UserPreferencesModule.setCurrentVenue(value)
                ticketsModule?.changeVenue(value)
                BaseApplication.getInstance().setUiVenue(value)
                seasonPassModule?.setCurrentVenue(value)
                userModule?.setCurrentVenue(value)
                QSmartModule.venueId = value
                HomeModule.setVenueId(value)
                // AccessoPaymentModule gets the id only when Accesso pay is enabled in the config;
                // other modules are always updated.
                if (defaultsModuleConfig.isAccessoPayEnabled) {
                    AccessoPaymentModule.venueId = value
                }
            }
        }

    /**
     * Stores the flag under venueId, so each venue's state is kept separately.
     */
    fun setInVenue(inVenue: Boolean, venueId: String) {
        inVenueMap[venueId] = inVenue
    }

    val deviceLocationIsInVenue: Boolean

    /**
     * Reads the venue detail with key standingOfferBeacon for the current UI venue and expects
     * text in the form uuid:major:minor. For example, abc:100:7 gives proximity UUID abc, major
     * 100 and minor 7, which are handed to the tracker as a beacon standing offer.
     */
    suspend fun postStandingOffer() {
        val venueDetail = VenueModule.getInstance().getVenueDetail(currentUiVenueId, ("standingOfferBeacon"))
        // A null or empty label falls back to the description, which may itself be null and then
        // reaches the error branch below.
        val label = if (venueDetail.label.isNullOrEmpty()) venueDetail.description else venueDetail.label
        if (label != null) {
            val parts = label.split(":")
            // Only exactly three colon-separated parts are accepted. Non-numeric major or minor
            // parts make toInt throw NumberFormatException out of this suspend function.
            if (parts.size == 3) {
                BeaconInfo().apply {
                    setProximityUUID(parts[0])
                    setMajor(parts[1].toInt())
                    setMinor(parts[2].toInt())
                    // With no tracker module the BeaconInfo is built but not delivered anywhere.
                    trackerModule?.onBeaconStandingOffer(this)
                }
            } else {
                Log.e(TAG, "VenueDetail standingOfferBeacon does not have 3 parts separated by colons (:)")
            }
        } else {
            Log.e(TAG, "VenueDetail standingOfferBeacon has a null value")
        }
    }

    companion object {
        const val TAG = "DefaultsModule"
        private var singleton: DefaultsModule? = null
        /**
         * Throws IllegalStateException with the message Call initialize first when read before
         * initialize.
         */
        @JvmStatic val instance: DefaultsModule get() = checkNotNull(singleton) {
            "Call initialize first"
        }
        /**
         * Can be called again; the new instance replaces the stored one, and instance returns the
         * new instance from then on.
         */
        fun initialize(
            application: Application,
            defaultsModuleConfig: DefaultsModuleConfig,
            baseModuleConfig: BaseModuleConfig?,
            trackerModule: TrackerModule?,
            mapsModule: MapsModule,
            poiModule: PoiModule,
            userModule: UserModule?,
            googleAnalytics: DefaultGoogleAnalytics?,
            ticketsModule: TicketsModule?,
            seasonPassModule: SeasonPassModule?,
            authManager: AuthManager
        ) {
            singleton = DefaultsModule(
                application,
                defaultsModuleConfig,
                baseModuleConfig,
                trackerModule,
                mapsModule,
                poiModule,
                userModule,
                googleAnalytics,
                ticketsModule,
                seasonPassModule,
                authManager
            )
        }
    }
}
