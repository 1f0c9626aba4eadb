package io.te2.qsmart

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.Log

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.solleto.queueing.QueueingClient
import com.solleto.queueing.QueueingConfig
import com.solleto.queueing.QueueingContentService
import com.solleto.queueing.QueueingERService
import com.solleto.queueing.QueueingGuestEventInfoService
import com.solleto.queueing.QueueingGuestService
import com.solleto.queueing.QueueingGuestServiceHelper
import com.solleto.queueing.QueueingReservationHelper
import com.solleto.queueing.QueueingReservationService
import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingAddOnInfo
import com.solleto.queueing.dto.QueueingAddOnPriceInfo
import com.solleto.queueing.dto.QueueingBuyBeginResult
import com.solleto.queueing.dto.QueueingBuyDoneResult
import com.solleto.queueing.dto.QueueingBuyItem
import com.solleto.queueing.dto.QueueingDayInfo
import com.solleto.queueing.dto.QueueingEntitlement
import com.solleto.queueing.dto.QueueingEntitlementType
import com.solleto.queueing.dto.QueueingException
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingLocale
import com.solleto.queueing.dto.QueueingPaymentType
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.solleto.queueing.dto.QueueingPoiQueueInfo
import com.solleto.queueing.dto.QueueingPoiStateChangeEvent
import com.solleto.queueing.dto.QueueingReservation
import com.solleto.queueing.dto.QueueingReservationInfo
import com.solleto.queueing.dto.QueueingReservationState
import com.solleto.queueing.dto.QueueingSession
import com.solleto.queueing.dto.QueueingSiteInfo
import com.solleto.queueing.dto.QueueingTransferResult
import com.example.qsmart.R
import com.renvodex.te2.core.ActivateVirtualQueueStatus
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.BaseModuleConfig

import io.te2.qsmart.model.ExpirationNotification
import io.te2.qsmart.utils.getReservationExpirationTime

import java.text.NumberFormat
import java.time.ZonedDateTime
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

import org.joda.time.DateTime

@Suppress("MemberVisibilityCanBePrivate")
object QSmartModule : CoroutineScope {
    var isInitialized: Boolean = false
    /** Base URL based on configuration */
    internal lateinit var fastTrackDefaultUrl: String

    private var virtualQueueDefaultSession: QueueingSession
    /**
     * This is a plain Job, not a SupervisorJob. If any child launched through this scope fails,
     * the job is cancelled, and every later launch in the scope is cancelled at once, including
     * site info refreshes and fastTrackUrlInit.
     */
    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /** Unique venue id for current venue, set by the application  */
    var venueId: String = ""
        set(id) {
            // Every assignment launches a refresh, including one that repeats the current id. The
            // setter returns before the refresh has run.
            field = id
            @OptIn(DelicateCoroutinesApi::class)
            GlobalScope.launch { updateVirtualQueueSiteInfo() }
        }

    internal var venue: Venue? = null
        set(value) {
            field = value
            FastTrackRepository.onVenueChanged()
            val id = field?.id
            // The id is copied only when it is non-empty and differs from the current venueId.
            // Every assignment to venueId launches a site info refresh, so this check avoids
            // redundant refreshes.
            if (!id.isNullOrEmpty() && id != venueId) {
                venueId = id
            }
        }

    /**
     * A null venue or missing zone id uses "UTC". TimeZone.getTimeZone returns GMT for ids it does
     * not recognise.
     */
    internal val currentVenueTimeZone: TimeZone
        get() = TimeZone.getTimeZone(venue?.timeZone ?: "UTC")

    internal lateinit var fastTrackUrlMap: Map<String, String>

    const val TAG: String = "QSmartModule"
    var dataRetriever: QSmartModuleAppRepositoryBridge? = null
        set(value) {
            field = value
            // Replacing the bridge triggers a refresh, because the sign-in state may have changed.
            @OptIn(DelicateCoroutinesApi::class)
            GlobalScope.launch {
                updateVirtualQueueSiteInfo()
            }
        }

    var moduleConfig: QSmartConfig? = null
        internal set

    private var baseModuleConfig: BaseModuleConfig? = null

    private var queueingClient = QueueingClient()
    internal var localQueueingPoiInfo: QueueingPoiInfo? = null
    private var authToken = ""
    internal lateinit var authManager: AuthManager
    private var localQueueingGuestEventInfo: QueueingGuestEventInfo? = null
    private var virtualQueueSessionMap = mutableMapOf<String, QueueingSession>()
    internal var virtualQueueSiteInfo = mutableMapOf<String, QueueingSiteInfo>()
    private val validateUseByTimeReservationMutableLiveData = MutableLiveData<Event<ExpirationNotification>>()
    val validateUseByTimeReservationLiveData: LiveData<Event<ExpirationNotification>> = validateUseByTimeReservationMutableLiveData


    internal lateinit var application: Application

    init {
        // This is the shared empty session returned for a null venue id.
        virtualQueueDefaultSession = QueueingSession("", "", "","", "", "", "", null, emptyMap())
    }

    /** Updates virtual queue site info for current venue  */
    private fun updateVirtualQueueSiteInfo() {
        // The launch runs in this module's scope on Dispatchers.Default and returns immediately.
        launch {
            loadVirtualQueueSiteInfo()
        }
    }

    /**
     * Configures locale for the Queueing Service based on the application locale
     */
    private fun getQueueingLocale(): String {
        // Produces a language tag such as "en-US". When the default locale has no country, the
        // result ends in "-", as in "en-".
        return "${Locale.getDefault().language}-${Locale.getDefault().country}"
    }

    /**
     * Initialize the module, should be called before any other call to the module
     * @param application Application instance
     * @param moduleConfig QSmartConfig instance
     */
    fun init(application: Application, moduleConfig: QSmartConfig) {
        this.application = application
        this.moduleConfig = moduleConfig
        this.baseModuleConfig = moduleConfig.baseModuleConfig
        // A null auth token is stored as an empty string.
        authToken = moduleConfig.authToken ?: ""
        authManager = moduleConfig.authManager
        queueingClient.createManager()
        val resources = application.resources
        // This must run after application is assigned, because it reads its resources.
        initFastTrackURL(resources, R.array.fast_track_purchase_url_map, R.string.fast_track_purchase_default_url)
        // Set last, so a failure earlier in init leaves the module marked uninitialised.
        isInitialized = true
    }

    suspend fun refreshFastTrackPasses() {
        FastTrackRepository.refreshFastTrackPasses()
    }

    /**
     * After a virtual queue activation: the guest's passes and queue state are fetched again, so
     * the screens show the activated sessions.
     */
    suspend fun fetchUserAtVenueState(context: Context) {
        refreshFastTrackPasses()
        getAllEventInfo(venueId)
    }

    /**
     * Initialize repository with urls to all venue that are part of the fast track
     */
    @VisibleForTesting
    internal fun initFastTrackURL(resources: Resources, @ArrayRes fastTrackUrlMapResourceId: Int, @StringRes fastTrackDefaultUrlResourceId: Int) {
        val urlMap = mutableMapOf<String, String>()

        // Each array entry has the form "key,value", for example " venue1 , base1 " giving key
        // "venue1" and value "base1". An entry without a comma throws IndexOutOfBoundsException.
        // Text after a second comma is dropped, and for a duplicate key the later entry wins.
        resources.getStringArray(fastTrackUrlMapResourceId).forEach { urlMapItem ->
            val fastTrackUrlMapItem = urlMapItem.split(",")
            val key = fastTrackUrlMapItem[0].trim()
            val value = fastTrackUrlMapItem[1].trim()
            urlMap[key] = value
        }

        fastTrackDefaultUrl = resources.getString(fastTrackDefaultUrlResourceId)
        fastTrackUrlMap = urlMap
        // fastTrackUrlInit must start only after both lateinit fields above are assigned. If it
        // started earlier, reading them would throw UninitializedPropertyAccessException.
        launch {
            fastTrackUrlInit()
        }
    }

    /**
     * Get the base url for a given venue
     */
    fun getFastTrackUrl(venueId: String?): String {
        // A null or unmapped venue falls back to the default URL. initFastTrackURL must have run
        // first, or reading the lateinit map throws.
        val fastTrackUrl = if (venueId == null) null else fastTrackUrlMap.get(venueId)
        return fastTrackUrl ?: fastTrackDefaultUrl
    }

    /**
     * Get new or cached queueing session for the given venue id
     * @param venueId
     */
    suspend fun getQueueingSession(venueId: String?): QueueingSession {
        // The comparison is against false, so a null dataRetriever skips this check and is treated
        // as signed in. A signed-out user gets a new empty session that is not cached.
        if (dataRetriever?.isUserSignedIn() == false) {
            return QueueingSession("", "", "","", "", "", "", null, emptyMap())
        }

        // A null venue shares one default session whose fields are all empty.
        if (venueId == null) {
            return virtualQueueDefaultSession
        }

        return try {
            // Only successfully fetched sessions are cached, one per venue id. The cache is
            // emptied in notifyUserIsSignedOut, so the next call after sign-out fetches a fresh
            // session.
            virtualQueueSessionMap[venueId] ?: run {
                val cachedAccessToken = authManager.fetchCachedAccessToken()
                if (cachedAccessToken == null) {
                    // This return exits getQueueingSession itself, not just run. Nothing is
                    // cached, so the next call tries again once a token exists.
                    return QueueingSession("", "", "","", "", "", "", null, emptyMap())
                }
                withContext(Dispatchers.IO) {
                    fetchNewQueueingSession(venueId, cachedAccessToken)
                }.also {
                    virtualQueueSessionMap[venueId] = it
                }
            }
        } catch (e: Exception) {
            // Every failure produces an empty-token session instead of an exception. Callers then
            // pass an empty token on to the service.
            return QueueingSession("", "", "","", "", "", "", null, emptyMap())
        }
    }

    /**
     * Check if the fast track system is open based on the queuing system site info
     * @param venueId provide or default to current venue
     */
    fun isSiteOpen(venueId: String? = this.venueId): Boolean {
        // The refresh is launched and not awaited, so the answer below comes from whatever site
        // info was already cached. The first call for a venue that has never loaded returns false.
        updateVirtualQueueSiteInfo()
        return venueId?.let {
            val siteInfo =  virtualQueueSiteInfo[venueId]
            if (siteInfo != null) {
                return isVirtualQueueSystemOpen(siteInfo.dayInfo)
            } else {
                return false
            }
        } ?: false
    }

    /**
     * Validate user auth token and that the connection to the queueing system is successful
     * @param venueId provide or default to current venue
     * @return true if validation successful else false
     */
    suspend fun canConnectToSite(venueId: String? = this.venueId): Boolean {
        if (venueId == null) { return false }

        try {
            // A cached site info returns true with no network call or token check.
            val siteInfo = virtualQueueSiteInfo[venueId]
            if (siteInfo != null) {
                return true
            } else {
                // Without a cached access token, the result is false before any network call is
                // made.
                authManager.fetchCachedAccessToken() ?: return false

                val queueingService = QueueingGuestService(getQueueingConfig(venueId))
                val siteInfo = queueingService.getSiteInfo()
                virtualQueueSiteInfo[venueId] = siteInfo
                return true
            }
        } catch (e: Exception) {
            return false
        }
    }

    private fun isDayInfoValid(dayInfo: QueueingDayInfo): Boolean {
        // Both times must be non-empty. The empty QueueingDayInfo built elsewhere therefore always
        // counts as closed.
        return dayInfo.openTimeISO8601.isNotEmpty() && dayInfo.closingTimeISO8601.isNotEmpty()
    }

    private fun isVirtualQueueSystemOpen(dayInfo: QueueingDayInfo): Boolean {
        val dayInfoIsValid = isDayInfoValid(dayInfo)

        // If site info is valid
        if (dayInfoIsValid) {
            val now = DateTime()
            val openTime = DateTime(dayInfo.openTimeISO8601)
            val closingTime = DateTime(dayInfo.closingTimeISO8601)

            // Both bounds are inclusive. Joda compares instants, so the offsets in the two ISO
            // strings do not matter.
            if (now >= openTime && now <= closingTime) {
                return true
            }
        }
        return false
    }

    @VisibleForTesting
    internal fun getQueueingConfig(venueId: String?): QueueingConfig {
        return QueueingConfig(
                baseUrl = getFastTrackUrl(venueId),
                locale = getQueueingLocale()
        )
    }

    suspend fun activateVirtualQueue(entitlementsList: List<ActivateSessionModalDTO>?, venueId: String?): ActivateVirtualQueueStatus {
        // Fetched outside the try, although getQueueingSession itself returns an empty-token
        // session instead of throwing.
        val session = getQueueingSession(venueId)
        val sessionToken = session.token
        try {
            // supervisorScope keeps one failing child from cancelling its siblings. Anything that
            // escapes the block is caught below and reported as FailedActivation.
            return supervisorScope {
                activateVirtualQueueSessions(entitlementsList.orEmpty(), venueId.orEmpty(), sessionToken)
            }
        } catch (e: Exception) {
            return FailedActivation
        }
    }

    suspend fun transferGuests(venueId: String?, destinationAddress: String?, guestsRemaining: Int, testTransfer: Boolean) : QueueingTransferResult {
        val session = getQueueingSession(venueId)
        val sessionToken = session.token
        val queueingERService = QueueingERService(getQueueingConfig(venueId))
        return queueingERService.transferGuests(
            sessionToken = sessionToken,
            destinationAddress = destinationAddress,
            guestsRemaining = guestsRemaining,
            testTransfer = testTransfer
        )
    }

    /**
     * Dismiss all token ids within an entitlement list
     * @param venueId
     */
    suspend fun dismissEntitlements(entitlementsList: List<String>?, venueId: String?): Boolean {
        return try {
            val session = getQueueingSession(venueId)
            val sessionToken = session.token
            val queueingERService = QueueingERService(getQueueingConfig(venueId))
            queueingERService.dismissEntitlements(sessionToken, entitlementsList)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Fetches FT entitlement type display label for provided entitlement type
     * @param entitlementType The provided entitlement type
     * @param locale Optional Locale to Force
     * @param venueId
     * @return String? The fetched entitlement type display name
     */
    suspend fun getEntitlementTypeDisplayLabel(entitlementType: String?, locale: String?, venueId: String?): String? {
        return try {
            val queueingContentService = QueueingContentService(getQueueingConfig(venueId))
            queueingContentService.getEntitlementTypeDisplayLabel(entitlementType.orEmpty(), locale.orEmpty())
        } catch(e: Exception) {
            null
        }
    }

    /**
     * Contact Accesso Queueing System API to buy virtual queue addons
     * @param venueId
     * @param buyItemList Addon items to be bought
     * @param paymentType Payment type
     * @param total Total amount to be paid
     * @return QueueingBuyBeginResult
     */
    suspend fun virtualQueueBuyBegin(venueId: String?, buyItemList: List<QueueingBuyItem>?, paymentType: QueueingPaymentType?, total: Double): QueueingBuyBeginResult {
        // Network calls run on the IO dispatcher so callers may suspend from the main thread.
        return withContext(Dispatchers.IO) {
            virtualQueueBuyBeginRequest(
                venueId,
                buyItemList,
                paymentType,
                total
            )
        }
    }

    /**
     * Contact Accesso Queueing System API to verify if  purchase is complete
     * @param venueId
     * @param buyBeginResult Result from virtual queue buy item request
     * @param paymentToken Payment token for the purchase
     * @param deviceData Device data sent with the payment
     * @return QueueingBuyDoneResult
     */
    suspend fun virtualQueueBuyDone(venueId: String?, buyBeginResult: QueueingBuyBeginResult?, paymentToken: String?, deviceData: String?): QueueingBuyDoneResult {
        return withContext(Dispatchers.IO) {
            virtualQueueBuyDoneRequest(
                venueId,
                buyBeginResult,
                paymentToken,
                deviceData
            )
        }
    }

    /***
     * Function to fetch all event info from the accesso Queueing service
     * @param venueId
     * @return QueueingGuestEventInfo; if the network call is unsuccessful the
     * locally stored event info if any is available, otherwise an empty object
     */
    suspend fun getAllEventInfo(venueId: String?): QueueingGuestEventInfo {
        return try {
            val session = getQueueingSession(venueId)
            val token = session.token
            // An empty token means signed out, no cached access token, or a failed session fetch.
            // In that case no request is made, and the last stored event info is left untouched.
            if (token.isNotEmpty()) {
                val queueingGuestEventInfoService = QueueingGuestEventInfoService(getQueueingConfig(venueId))
                val localQueueingGuestEventInfo = queueingGuestEventInfoService.getAllEventInfo(token)
                // The result is stored before validation runs. If validation then throws, the
                // catch below returns this freshly stored value.
                this.localQueueingGuestEventInfo = localQueueingGuestEventInfo

                validateUseByTimeReservation(localQueueingGuestEventInfo)
                localQueueingGuestEventInfo
            } else {
                val emptyPoiQueueInfoMap = LinkedHashMap<String, QueueingPoiQueueInfo>()
                val addonEntitlementTypeMap = LinkedHashMap<String, QueueingEntitlementType>()
                val addonMap = LinkedHashMap<String, QueueingEntitlement>()
                val poiAddonOfferMap = LinkedHashMap<String, QueueingAddOn>()
                val reservationMap = LinkedHashMap<String, QueueingReservation>()
                val poiStateChangeEvents: List<QueueingPoiStateChangeEvent> = ArrayList()
                val dayInfo = QueueingDayInfo("", "", "", 0)
                val locale = QueueingLocale("", "",false, 0.0)
                QueueingGuestEventInfo(0, emptyPoiQueueInfoMap, addonEntitlementTypeMap, addonMap, poiAddonOfferMap, poiStateChangeEvents, reservationMap, dayInfo, locale)
            }
        } catch (e: Exception) {
            // On failure, the last successful result is returned, which is cleared on sign-out.
            // Only when nothing is stored is an empty structure built.
            this.localQueueingGuestEventInfo ?: run {
                val emptyPoiQueueInfoMap = LinkedHashMap<String, QueueingPoiQueueInfo>()
                val addonEntitlementTypeMap = LinkedHashMap<String, QueueingEntitlementType>()
                val addonMap = LinkedHashMap<String, QueueingEntitlement>()
                val poiAddonOfferMap = LinkedHashMap<String, QueueingAddOn>()
                val reservationMap = LinkedHashMap<String, QueueingReservation>()
                val poiStateChangeEvents: List<QueueingPoiStateChangeEvent> = ArrayList()
                val dayInfo = QueueingDayInfo("", "", "", 0)
                val locale = QueueingLocale("", "",false, 0.0)
                QueueingGuestEventInfo(0, emptyPoiQueueInfoMap, addonEntitlementTypeMap, addonMap, poiAddonOfferMap, poiStateChangeEvents, reservationMap, dayInfo, locale)
            }
        }
    }

    /***
     * Resolves the dependencies of the given buy items against all add-ons of the venue
     * @param venueId
     * @param buyItemList of BuyItems
     * @param activeSession
     * @return list of buy items, null if no add-on info is available
     */
    suspend fun getBuyItemDependencies(
        venueId: String?,
        buyItemList: List<QueueingBuyItem>?,
        activeSession: QueueingActiveSession?
    ): List<QueueingBuyItem>? {
        val queueingGuestVenueInfo = getAllAddons(venueId) ?: return null

        val addonIdMap = queueingGuestVenueInfo.addonIdMap
        val queueingGuestServiceHelper = QueueingGuestServiceHelper(getQueueingConfig(venueId))
        return queueingGuestServiceHelper.getBuyItemDependencies(buyItemList, addonIdMap, activeSession)
    }

    /**
     * Get all available POIs from the queueing system config
     * @param venueId
     * @return QueueingPoiInfo
     */
    suspend fun getAllPois(venueId: String?): QueueingPoiInfo? {
        return withContext(Dispatchers.IO) {
            fetchAllPois(venueId)
        }
    }

    suspend fun getAddonWithId(venueId: String?, addonId: String?): QueueingAddOn? {
        return try {
            val session = getQueueingSession(venueId)
            session.token
            val queueingConfig = getQueueingConfig(venueId)

            queueingClient.getAddonForId(queueingConfig, addonId)
        } catch (e: Exception) {
            Log.w("QSmartModule", "getAddonWithId: error", e)
            null
        }
    }

    suspend fun getCachedAddonMap(venueId: String?): Map<String, QueueingAddOn> {
        return try {
            val session = getQueueingSession(venueId)
            session.token
            val queueingConfig = getQueueingConfig(venueId)

            queueingClient.getAllAddons(queueingConfig)
        } catch (e: Exception) {
            Log.w("QSmartModule", "getCachedAddonMap: error", e)
            mapOf()
        }
    }


    /**
     * Get all available add-ons for the venue
     * @param venueId
     * @return QueueingAddOnInfo
     */
    suspend fun getAllAddons(venueId: String?): QueueingAddOnInfo? {
        return withContext(Dispatchers.IO) {
            fetchAllAddons(venueId)
        }
    }

    /**
     * Get POI with the specified poiId.
     * @param venueId
     * @param queueingPoiId POI = Attraction, Ride or a space like
     * @return QueueingPoiInfo
     */
    suspend fun getPoiWithId(venueId: String?, queueingPoiId: String?): QueueingPoiInfo? {
        return try {
            val queueingSession = getQueueingSession(venueId)
            val token = queueingSession.token
            val queueingGuestService = QueueingGuestService(getQueueingConfig(venueId))
            // This stores the latest result, which validateUseByTimeReservation also reads. On
            // failure, whatever was stored last is returned, possibly for a different POI id.
            localQueueingPoiInfo = queueingGuestService.getPoiWithId(queueingPoiId)
            localQueueingPoiInfo
        } catch (e: Exception) {
            localQueueingPoiInfo
        }
    }

    /**
     * Begins a reservation for the specified POI.
     * @param queueingPoiId Specified POI id
     * @return QueueingReservationInfo, null if the call failed with an error other than QueueingException
     * @throws QueueingException If the reservation service reports an error
     */
    @Throws(QueueingException::class)
    suspend fun beginReservation(venueId: String?, queueingPoiId: String?, guestCount: Int): QueueingReservationInfo? {
        return try {
            val queueingSession = getQueueingSession(venueId)
            val sessionToken = queueingSession.token
            val queueingReservationService = QueueingReservationService(getQueueingConfig(venueId))
            queueingReservationService.beginReservation(sessionToken, queueingPoiId, guestCount)
        } catch (e: QueueingException) {
            Log.e("beginReservation", e.toString())
            throw e
        } catch (e: Exception) {
            Log.e("beginReservation", e.toString())
            null
        }
    }

    /**
     * Cancel endpoint. Takes an Active Session Reservation id, returns true if cancel was successful else false
     * @param venueId
     * @param reservationId Current active reservation id
     * @return Boolean false if cancellation failed
     */
     suspend fun cancelReservation(venueId: String?, reservationId: String?): Boolean {
        return try {
            val queueingSession = getQueueingSession(venueId)
            val sessionToken = queueingSession.token
            val queueingReservationService = QueueingReservationService(getQueueingConfig(venueId))
            queueingReservationService.cancelReservation(sessionToken, reservationId)
            true
        } catch (e: Exception) {
             false
        }
    }

    /**
     * Calls the view reservations endpoint for the current venue.
     * @param reservationIds list of reservation ids
     * @return Boolean false if the call failed
     */
    suspend fun viewReservations(reservationIds: List<String>?): Boolean {
        return try {
            // Uses the module's current venueId, not a parameter.
            val queueingSession = getQueueingSession(venueId)
            val sessionToken = queueingSession.token
            val queueingReservationService = QueueingReservationService(getQueueingConfig(venueId))
            queueingReservationService.viewReservations(sessionToken, reservationIds)
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Checks whether the active session has an add-on for the given POI.
     * @param activeSession updated session with view properties
     * @param poi Specified POI
     * @return true if addons are in the active session.
     */
    suspend fun hasPoiAddon(
        activeSession: QueueingActiveSession?,
        poi: QueueingPoi?
    ): Boolean {
        return try {
            // Uses the module's current venueId.
            val queueingSession = getQueueingSession(venueId)
            queueingSession.token
            val queueingGuestServiceHelper = QueueingGuestServiceHelper(getQueueingConfig(venueId))
            queueingGuestServiceHelper.hasPoiAddon(activeSession, poi)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Checks whether the reservation is premium.
     * @param reservation reservation that is clicked
     * @param session updated session from the config
     * @param addonMap addons for the venue
     * @return true if the reservation is premium
     */
    suspend fun isPremiumReservation(
        reservation: QueueingReservation?,
        session: QueueingActiveSession?,
        addonMap: Map<String, QueueingAddOn>?
    ): Boolean {
        return try {
            val queueingSession = getQueueingSession(venueId)
            queueingSession.token
            val reservationHelper = QueueingReservationHelper(getQueueingConfig(venueId))
            reservationHelper.isPremium(reservation, session, addonMap)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Add confirmation code in order to confirm the reservation.
     * @param venueId id of venue
     * @param confirmationCode confirmation code to confirm the ride or attraction reservation.
     * @return QueueingReservationInfo successfully confirm the reservation
     */
    suspend fun confirmReservation(venueId: String?, confirmationCode: String?, guestCount: Int): QueueingReservationInfo? {
        return withContext(Dispatchers.IO) {
            fetchConfirmReservation(
                venueId,
                confirmationCode,
                guestCount
            )
        }
    }

    /**
     * @param venueId The venue for the POI
     * @param poiId The POI linked with this add-on
     * @return Returns the POI info and add-on info associated with ride or attraction.
     * Returns null if the call fails.
     */
    suspend fun getAvailableRideAddOns(venueId: String?, poiId: String?): Pair<QueueingPoiInfo, QueueingAddOnInfo>? {
        return try {
            val queueingSession = getQueueingSession(venueId)
            queueingSession.token
            val queueingGuestServiceHelper = QueueingGuestServiceHelper(getQueueingConfig(venueId))
            queueingGuestServiceHelper.getPoiAndAddOnsWithId(poiId)
        } catch (e: Exception) {
             null
        }
    }

    /**
     * Get upsell add-ons for the given POI in the current venue.
     * @param activeSession QueueingActiveSession
     * @param poi QueueingPoi to get upsell add-ons for
     * @return List<QueueingAddOn> List of available upsell, null if the call fails
     */
    suspend fun getUpsellAddons(activeSession: QueueingActiveSession?, poi: QueueingPoi?): List<QueueingAddOn>? {
        return try {
            val queueingSession = getQueueingSession(venueId)

            queueingSession.token
            val queueingConfig = getQueueingConfig(venueId)
            val allAddonsMap = queueingClient.getAllAddons(queueingConfig)
            val queueingGuestServiceHelper =
                QueueingGuestServiceHelper(getQueueingConfig(venueId))
            queueingGuestServiceHelper.getUpsellAddons(
                activeSession,
                poi,
                allAddonsMap
            )
        } catch (e: Exception) {
             null
        }
    }

    /**
     *
     * @param activeSession QueueingActiveSession
     * @param allAddonsMap All addons in a map
     * @param allPoiMap All poi's in a map
     * @return List of add-ons available for purchase, null if the call fails
     */
    suspend fun getAddonsForPurchase(
        activeSession: QueueingActiveSession?,
        allAddonsMap: Map<String, QueueingAddOn>?,
        allPoiMap: Map<String, QueueingPoi>?
    ): List<QueueingAddOn>? {
        return try {
            val queueingSession = getQueueingSession(venueId)
            queueingSession.token
            val queueingGuestServiceHelper =
                QueueingGuestServiceHelper(getQueueingConfig(venueId))
            queueingGuestServiceHelper.getAddonsForPurchase(activeSession, allAddonsMap, allPoiMap)
        } catch (e: Exception) {
             null
        }
    }

    /**
     *
     * @param addon getting price of add on
     * @param ownedAddons List of owned add-ons
     * @return QueueingAddOnPriceInfo Returns null if the call fails.
     */
    suspend fun getAddOnPrice(
        addon: QueueingAddOn?,
        ownedAddons: List<String>?
    ): QueueingAddOnPriceInfo? {
       return try {
            val queueingSession = getQueueingSession(venueId)

            queueingSession.token
            val queueingGuestServiceHelper =
                QueueingGuestServiceHelper(getQueueingConfig(venueId))
            queueingGuestServiceHelper.getAddOnPrice(addon, ownedAddons)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * @param entitlements list of entitlements to sort
     * @param poi the poi to get Entitlements for
     * @return List<QueueingEntitlement> Returns empty or list of entitlements
     */
    suspend fun getPoiEntitlements(
        entitlements: List<QueueingEntitlement>?,
        poi: QueueingPoi?
    ): List<QueueingEntitlement> {
        return try {
            val queueingSession = getQueueingSession(venueId)

            queueingSession.token
            // A null POI yields an empty list without calling the helper.
            val result = if (poi == null) null else
                QueueingGuestServiceHelper(getQueueingConfig(venueId)).getPoiEntitlements(
                    entitlements,
                    poi
                )

            result ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getActiveSession(): QueueingActiveSession? {
        return queueingClient.getActiveSession(getQueueingConfig(venueId))
    }

    fun notifyUserIsSignedOut() {
        // Dropping cached sessions and event info ensures no data from the previous user is
        // reused.
        virtualQueueSessionMap.clear()
        localQueueingGuestEventInfo = null
        // The manager is recreated only after init, because init creates it first. isInitialized
        // is set last in init.
        if (isInitialized) {
            queueingClient.createManager()
        }
    }

    suspend fun getCurrencyCode(): String {
        return try {
            withContext(Dispatchers.IO) {
                fetchCurrencyCode()
            }
        } catch (e: Exception) {
            // Any failure falls back to "USD".
            Log.d(TAG, e.toString())
            "USD"
        }
    }

    fun getPriceWithCurrency(currencyCode: String, price: Double): String {
        // The currency symbol and grouping come from the locale found for the code, not from the
        // user's locale.
        val format = NumberFormat.getCurrencyInstance(getLocaleFromISO(currencyCode))
        return format.format(price)
    }

    fun getLocaleFromISO(iso4217code: String) : Locale {
        // Returns the first available locale whose currency matches, so which locale is chosen
        // depends on the platform's locale order. An unknown code falls back to the default
        // locale. Each call builds one NumberFormat per available locale.
        NumberFormat.getAvailableLocales().forEach { locale ->
            val currency = NumberFormat.getCurrencyInstance(locale).currency
            // The currency can be null for locales without a country, hence the safe call.
            if (currency?.currencyCode == iso4217code) return locale
        }
        return Locale.getDefault()
    }

    private fun validateUseByTimeReservation(localQueueingGuestEventInfo: QueueingGuestEventInfo) {
        val reservationMap = localQueueingGuestEventInfo.reservationMap
        // One private preferences file is used, with a Boolean flag per reservation id.
        val sharedPref = application.applicationContext.getSharedPreferences("QSmartModulePreferences", Context.MODE_PRIVATE)
        reservationMap.entries.forEach { entry ->
            // Get reservation POI
            val poi = localQueueingPoiInfo?.poiIdMap?.get(entry.value.poiId)

            // Validate POI is not on HOLD
            val poiQueueingStateOnHold = poi?.let { isQueueingStateOnHold(it) } ?: false
            // A POI missing from localQueueingPoiInfo counts as not on hold, so its reservations
            // are still checked.
            if (!poiQueueingStateOnHold) {

                // Validate reservation is READY
                if (entry.value.state == QueueingReservationState.READY) {
                    // The flag is keyed by reservation id in the preferences file opened above.
                    if (!sharedPref.getBoolean(entry.key, false)) {
                        with(sharedPref.edit()) {
                            putBoolean(entry.key, true)
                            apply()
                        }
                        // Parse UseByTime and calculate UseByTime delta
                        val useByTime: Long
                        val nowTime: Long
                        // java.time is used on API 26 and later, and Joda-Time on older devices.
                        // Both paths produce epoch milliseconds, so diff means the same on either
                        // path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val parsedUseByTime = ZonedDateTime.parse(entry.value.useByTime)
                            // Now is taken in the useBy zone for symmetry only. Epoch milliseconds
                            // do not depend on the zone.
                            val parsedNowTime = ZonedDateTime.now(parsedUseByTime.zone)

                            useByTime = parsedUseByTime.toInstant().toEpochMilli()
                            nowTime = parsedNowTime.toInstant().toEpochMilli()
                        } else {
                            val parsedUseByTime = DateTime(entry.value.useByTime)
                            val parsedNowTime = DateTime.now().withZone(parsedUseByTime.zone)

                            useByTime = parsedUseByTime.millis
                            nowTime = parsedNowTime.millis
                        }

                        // Calculate UseByTime delta -> 15 minutes before UseByTime
                        val threshold = 900000L
                        val diff = useByTime - nowTime
                        val checkIn = if (diff > threshold) {
                            diff - threshold // 15 minutes
                        } else {
                            TimeUnit.SECONDS.toMillis(15)
                        }

                        val expirationNotification =
                            ExpirationNotification(
                                reservationId = entry.key,
                                venueId = this.venueId,
                                poiId = localQueueingPoiInfo?.poiIdMap?.get(entry.value.poiId)?.te2PoiId ?: "",
                                poiName = localQueueingPoiInfo?.poiIdMap?.get(entry.value.poiId)?.name ?: "",
                                guestCount = entry.value.guestCount,
                                expirationTime = getReservationExpirationTime(diff),
                                notificationDelay = checkIn
                                )
                        validateUseByTimeReservationMutableLiveData.postValue(Event(expirationNotification))
                    }
                }
            }
        }
    }

    /**
     * Interface for getting data from the application and internals of the module
     */
    interface QSmartModuleAppRepositoryBridge {
        /**
         * A false result makes getQueueingSession hand out empty sessions without fetching or
         * caching.
         */
        suspend fun isUserSignedIn(): Boolean
        suspend fun fetchVenue(): Venue?
    }
}
