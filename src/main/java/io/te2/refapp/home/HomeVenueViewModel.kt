/*
 * Backs the venue-level home page. It turns taps on home tiles, cards and banners into LiveData
 * signals for the screen, and loads weather, conditions and virtual-queue data into `homeItems`.
 * Coroutines run on the main dispatcher under `job`, which is completed in `onCleared`. The
 * virtual-queue flow runs in a fixed order: `getHomeVirtualQueueState` checks the site, then loads
 * POIs and guest event info into two LiveData. Observers registered in `init` match the two once
 * both are present. The matched list then reaches `setHomeVirtualQueueState`, which picks a status
 * or the active reservations and sets the badge.
 */
package io.te2.refapp.home

import android.os.Build
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.solleto.queueing.dto.QueueingReservation
import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.maps.isBuyNow
import com.renvodex.android.te2.maps.isReserveNow
import com.renvodex.android.te2.maps.matchAllReservationsWithPoi
import com.renvodex.android.te2.maps.reMapToPoiNameAndReservation
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageActionState
import com.renvodex.te2.core.model.Response
import com.renvodex.te2.core.model.VenueDetail
import com.renvodex.te2.core.model.openinghours.DayHours
import com.renvodex.te2.core.model.openinghours.OpeningHours

import io.te2.defaults.BaseApplication
import io.te2.defaults.DefaultsModule
import io.te2.qsmart.QSmartModule
import io.te2.refapp.R
import io.te2.refapp.user.AppWearLynxManager

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.joda.time.DateTime

import java.time.ZonedDateTime

import te2.io.commerce.CommerceAnalytics
import te2.io.home.HomeModule
import te2.io.home.HomeRepository
import te2.io.home.model.HomeWebViewDetails
import te2.io.home.model.MountainConditions

/**
 * This class is reserved for logic that applies _only_ to the Venue-level home page
 */
class HomeVenueViewModel : ViewModel(), CoroutineScope {

    /**
     * Tag used for every `Log` call in this class.
     */
    companion object {
        val TAG: String = HomeVenueViewModel::class.java.simpleName
    }

    /**
     * The getter builds the context on each access, so it can refer to `job` even though `job` is
     * declared below it. Every `launch` in this class starts on the main thread, so its
     * `homeItems` setters and `.value` reads run there.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val job: CompletableJob = Job()

    // LiveData for navigating when a message is selected
    val messageSelectedLiveData: LiveData<Event<Message>> = MutableLiveData()
    // LiveData for navigating when opening hours are selected
    val openingHoursSelectedLiveData: LiveData<OpeningHours> = MutableLiveData()
    // LiveData for navigating when Weather/Conditions are selected
    val liftsTrailsSelectedLiveData: LiveData<Boolean> = MutableLiveData()

    /**
     * Signals a tap on the webcam card; reset to null right after it is set, in
     * `onWebcamSelected`.
     */
    val webcamSelectedLiveData: LiveData<Boolean> = MutableLiveData()

    /**
     * Signals a tap on the weather card; reset to null right after it is set, in
     * `onWeatherSelected`.
     */
    val weatherSelectedLiveData: LiveData<Boolean> = MutableLiveData()
    /**
     * LiveData to open the selected [CompleteEvent]
     */
    val eventWrapperSelectedLiveData: LiveData<CompleteEvent> = MutableLiveData()

    /**
     * LiveData for navigating when WebCam is selected
     */
    private val webCamDetailsMutableLiveData = MutableLiveData<HomeWebViewDetails>()
    /**
     * The cast exposes the same instance as read-only, so only this class can post webcam details;
     * the same holds for the weather pair below.
     */
    val webCamDetailsLiveData = webCamDetailsMutableLiveData as LiveData<HomeWebViewDetails>
    private val weatherDetailsMutableLiveData = MutableLiveData<HomeWebViewDetails>()
    val weatherDetailsLiveData = weatherDetailsMutableLiveData as LiveData<HomeWebViewDetails>

    /**
     * LiveData to trigger events tile click
     */
    val onEventTileClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger wait times tile click
     */
    val onWaitTimesTileClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger Buy Tickets tile click
     */
    val onBuyTicketsTileClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger dining tile click
     */
    val onDiningTileClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger AllVenues Navigation
     */
    val onAllVenuesTileClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger HomeDefaultCard Navigation
     */
    val onHomeDefaultCardClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger venue map Navigation
     */
    val onHomeMapImageClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger venue info Navigation
     */
    val onVenuInfoTileClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger live map & tracking Navigation
     */
    val onLiveMapAndTrackingTileClick: LiveData<Void> = MutableLiveData()

    /**
     * LiveData to trigger showing the home page
     */
    val onShowHome: LiveData<Void> = MutableLiveData()

    /**
     * Live data to trigger virtual queue navigation
     */
    val onHomeVirtualQueueClick: LiveData<Int> = MutableLiveData()

    /**
     * Live data to trigger active virtual queue navigation
     */
    val onHomeActiveVirtualQueueClick: LiveData<HomeActiveVirtualQueueConfig> = MutableLiveData()

    /**
     * Carries the tapped reservation's config so the screen can open its upsell flow.
     */
    val onHomeUpSellCTAClick: LiveData<HomeActiveVirtualQueueConfig> = MutableLiveData()

    /**
     * Wrapped in `Event` so each add-tickets tap is handled once.
     */
    val onHomeAddTicketsCTAClick: LiveData<Event<Unit>> = MutableLiveData()

    /**
     * Live data to trigger food & bev home card click
     */
    val onFoodAndBevHomeCardClick: LiveData<Void> = MutableLiveData()

    /**
     * Holds the state of every home card: weather, lifts and trails, webcams, opening hours,
     * virtual queue and order banner.
     */
    val homeItems = HomeItemsLiveData()

    /**
     * LiveData to manage order complete banner click
     */
    val onFodAndBevOrderBannerClick: LiveData<Boolean> = MutableLiveData()

    /**
     * The POI list and the guest event info are the two inputs that
     * `getVirtualQueueReservationByPoiId` needs before it can match reservations.
     */
    private val qSmartAllPoisMutableLiveData = MutableLiveData<QueueingPoiInfo>()
    private val qSmartAllPoisLiveData = qSmartAllPoisMutableLiveData as LiveData<QueueingPoiInfo>
    private val queueingGuestEventInfoMutableLiveData = MutableLiveData<QueueingGuestEventInfo>()

    /**
     * Output of the match: pairs of a string key and a reservation, or null when no event info is
     * available.
     */
    private val virtualQueueReservationByPoiIdMutableLiveData =
        MutableLiveData<List<Pair<String, QueueingReservation>>>()
    private val virtualQueueReservationByPoiIdLiveData =
        virtualQueueReservationByPoiIdMutableLiveData as LiveData<List<Pair<String, QueueingReservation>>>


    /**
     * Wrapped in `Event` so each badge update is consumed once by the screen.
     */
    private val showVirtualQueueBadgeMutableLiveData = MutableLiveData<Event<Boolean>>()
    val showVirtualQueueBadgeLiveData = showVirtualQueueBadgeMutableLiveData as LiveData<Event<Boolean>>

    /**
     * These observers have no lifecycle owner, so they fire on every post. Whichever of POIs or
     * event info arrives second is the one that triggers a complete match.
     */
    init {
        queueingGuestEventInfoMutableLiveData.observeForever { getVirtualQueueReservationByPoiId() }
        qSmartAllPoisLiveData.observeForever { getVirtualQueueReservationByPoiId() }

        // Also receives the null posted when event info is missing; that takes the "no
        // reservations" branch of `setHomeVirtualQueueState`.
        virtualQueueReservationByPoiIdLiveData.observeForever{ setHomeVirtualQueueState(it) }
    }

    override fun onCleared() {
        super.onCleared()
        job.complete()
    }

    /**
     * One fetch feeds the weather card, the lift and trail card and the wearable buttons. On any
     * exception all three get null with the error flag set.
     */
    fun getWeatherInformation() {
        launch {
            try {
                val conditions = HomeRepository.getWeatherConditions()
                homeItems.setSkiResortWeatherConditions(conditions)
                homeItems.setSkiResortLiftTrailsConditions(conditions)
                showLiftTrailWearLynxButtons(conditions)
            } catch (e: Exception) {
                homeItems.setSkiResortWeatherConditions(null, true)
                homeItems.setSkiResortLiftTrailsConditions(null, true)
                showLiftTrailWearLynxButtons(null, true)
                Log.d(TAG, e.toString())
            }
        }
    }

    /**
     * Buttons are hidden on error, on null, or when all four counts are null. Any single count is
     * enough to show them; for example, `totalLifts` = 12 with the rest null shows them.
     */
    private fun showLiftTrailWearLynxButtons(mountainConditions: MountainConditions?, isError: Boolean = false) {
        if(isError || mountainConditions == null || (mountainConditions.totalLifts == null &&
                        mountainConditions.liftsOpen == null && mountainConditions.totalTrails == null &&
                        mountainConditions.trailsOpen == null)){
            AppWearLynxManager.showLiftTrailButtons(false)
        } else {
            AppWearLynxManager.showLiftTrailButtons(true)
        }
    }

    fun addWebcams(venueDetailsWebCam: VenueDetail) {
        homeItems.addWebCamsCard(venueDetailsWebCam)
    }

    /**
     * Set by `getHomeVirtualQueueState`. Until that call it stays null, and
     * `setHomeVirtualQueueState` then treats the user as not signed in.
     */
    private var authManager  : AuthManager? = null

    /**
     * Get's guest's or venue's virtual queue state
     */
    fun getHomeVirtualQueueState(authManager: AuthManager) {
        this.authManager = authManager
        launch {
            // Shows loading before the network checks, which can take a while.
            homeItems.setVirtualQueueStatus(R.string.loading)
            try {
                // All three queries use the venue id selected at call time. An exception in any of
                // them ends in the catch, which clears the status.
                val activeSession = QSmartModule.getQueueingSession(BaseApplication.getInstance().selectedVenueId)
                val isSiteDown = !QSmartModule.canConnectToSite(BaseApplication.getInstance().selectedVenueId)
                val isSiteClosed = !QSmartModule.isSiteOpen(BaseApplication.getInstance().selectedVenueId)

                // Priority order: site down, then guest not signed in with no session guest id,
                // then site closed. Only the final branch loads data for the reservation pipeline,
                // so the first three leave active reservations as they were.
                if (isSiteDown) {
                    homeItems.setVirtualQueueStatus(R.string.home_virtual_queue_site_down)
                    showVirtualQueueBadgeMutableLiveData.postValue(Event(false))
                }
                else if (activeSession.guestId.isEmpty() && !authManager.isUserSignedIn) {
                    homeItems.setVirtualQueueStatus(R.string.home_virtual_queue_sign_in_now)
                    showVirtualQueueBadgeMutableLiveData.postValue(Event(false))
                }
                else if (isSiteClosed) {
                    homeItems.setVirtualQueueStatus(R.string.closed)
                    showVirtualQueueBadgeMutableLiveData.postValue(Event(false))
                }
                else {
                    // `getQSmartAllPois` launches its own coroutine, so POIs and event info arrive
                    // independently and in either order; the `init` observers wait for both.
                    getQSmartAllPois()
                    queueingGuestEventInfoMutableLiveData.postValue(QSmartModule.getAllEventInfo(BaseApplication.getInstance().selectedVenueId))
                }

            } catch (e: Exception) {
                // The badge is not touched on failure; only the status text is cleared.
                homeItems.setVirtualQueueStatus(null)
                Log.d(TAG, e.toString())
            }
        }
    }

    /**
     * An empty or null list clears the active reservations, hides the badge and chooses one
     * status. The checks run in order: not signed in, site closed, user not in venue (with the
     * add-tickets CTA flag from config, defaulting to false), buy now, reserve now, otherwise
     * none. A non-empty list shows the reservations and the badge.
     */
    private fun setHomeVirtualQueueState(list: List<Pair<String, QueueingReservation>>?){
        if(list.isNullOrEmpty()) {
            homeItems.setVirtualActiveReservation(arrayListOf())
            showVirtualQueueBadgeMutableLiveData.postValue(Event(false))

            if(authManager?.isUserSignedIn != true)
                homeItems.setVirtualQueueStatus(R.string.home_virtual_queue_sign_in_now)
            else {
                // This runs in an observer callback rather than a coroutine, so `runBlocking`
                // holds the main thread until `isSiteOpen` returns.
                if(!runBlocking { QSmartModule.isSiteOpen(BaseApplication.getInstance().selectedVenueId)} )
                    homeItems.setVirtualQueueStatus(R.string.closed)
                else if (!DefaultsModule.instance.isUserInVenue())
                    homeItems.setVirtualQueueStatus(R.string.home_virtual_queue_enter_park, HomeModule.moduleConfig?.showVirtualQueueAddTicketsHomeCTA
                            ?: false)
                else if (queueingGuestEventInfoMutableLiveData.value?.isBuyNow == true)
                    homeItems.setVirtualQueueStatus(R.string.home_virtual_queue_buy_now, HomeModule.moduleConfig?.showVirtualQueueAddTicketsHomeCTA
                            ?: false)
                else if (queueingGuestEventInfoMutableLiveData.value?.isReserveNow == true)
                    homeItems.setVirtualQueueStatus(R.string.home_virtual_queue_reserve_now)
                else
                    homeItems.setVirtualQueueStatus(null)
            }
        } else {
            // `shouldShowUpSellCTA` is passed as a per-reservation predicate. The POI list may be
            // null here if its fetch failed.
            homeItems.setVirtualActiveReservation(list.reMapToPoiNameAndReservation(qSmartAllPoisMutableLiveData.value, ::shouldShowUpSellCTA))
            showVirtualQueueBadgeMutableLiveData.postValue(Event(true))
        }
    }

    /**
     * Returns true only with an active session, at least one add-on not disabled, and an entry
     * time still in the future. For example, an entry at 10:30+01:00 checked at 10:00 in that zone
     * gives `timeDiff` = 1,800,000 ms, which is positive, so the CTA shows if an add-on is
     * enabled. A null `poi` gives null add-ons and so false.
     */
    private fun shouldShowUpSellCTA(poi: QueueingPoi?, reservation: QueueingReservation): Boolean{
        return runBlocking {
            val activeSession = QSmartModule.getActiveSession()
            if (activeSession != null) {
                val upsellAddons =
                        poi?.let { QSmartModule.getUpsellAddons(activeSession, it) }

                val enterTime = reservation.enterTime

                // java.time is used on API 26 and later, Joda-Time below. Both compare epoch
                // milliseconds, so moving "now" into the entry zone does not change the
                // difference. `enterTime` must be ISO-8601 with an offset or zone for
                // `ZonedDateTime.parse`.
                val timeDiff = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val localizedEntryTime = ZonedDateTime.parse(enterTime)
                    val localizedCurrentTime = ZonedDateTime.now(localizedEntryTime.zone) //current time in entry time zone
                    localizedEntryTime.toInstant().toEpochMilli() - localizedCurrentTime.toInstant().toEpochMilli()
                } else {
                    val localizedEntryTime = DateTime(enterTime)
                    val localizedCurrentTime = DateTime.now().withZone(localizedEntryTime.zone) //current time in entry time zone
                    localizedEntryTime.millis - localizedCurrentTime.millis
                }

                // `all` on an empty list is true, so a POI with no add-ons counts as
                // purchase-disabled.
                val isPurchaseDisabled: Boolean = upsellAddons?.all { it.isDisabled } ?: true

                // Upsell only when an add-on can be bought and the entry time is still ahead
                !isPurchaseDisabled && timeDiff > 0L
            } else {
                false
            }
        }
    }

    /**
     * Get's all POIs for venue
     */

    fun getQSmartAllPois() {
        // On failure it posts null, which makes `getVirtualQueueReservationByPoiId` skip matching,
        // and it clears the status text.
        launch {
            try {
                qSmartAllPoisMutableLiveData.postValue(
                    QSmartModule.getAllPois(
                        BaseApplication.getInstance().selectedVenueId
                    )
                )
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                qSmartAllPoisMutableLiveData.postValue(null)
                homeItems.setVirtualQueueStatus(null)
            }
        }
    }


    fun homePageViewed() {
        BaseApplication.getInstance().googleAnalytics.homePageViewed()
    }

    /**
     * `value` is set synchronously so active observers navigate at once. The queued null resets it
     * so a re-subscribing observer does not navigate again; observers must ignore null. The same
     * pattern is used by the selection handlers below.
     */
    fun onEventSelected(event: CompleteEvent) {
        (eventWrapperSelectedLiveData as MutableLiveData).value = event
        (eventWrapperSelectedLiveData as MutableLiveData).postValue(null)
    }

    /**
     * A message carrying a venue id changes the app-wide selected venue before navigation. The
     * message is marked read only when a tracker module exists.
     */
    fun onMessageSelected(message: Message) {
        message.venueId?.let {
            BaseApplication.getInstance().setSelectedVenueId(it)
        }
        BaseApplication.getInstance().trackerModule?.postMessageAction(message, MessageActionState.READ)
        (messageSelectedLiveData as MutableLiveData).postValue(Event(message))
    }

    /**
     * Emits the tapped opening hours, then resets to null so a later observer does not reopen
     * them.
     */
    fun onOpeningHoursSelected(openingHours: OpeningHours) {
        (openingHoursSelectedLiveData as MutableLiveData).value = openingHours
        (openingHoursSelectedLiveData as MutableLiveData).postValue(null)
    }

    /**
     * Emits true for the lifts and trails screen, then resets to null.
     */
    fun onConditionsSelected() {
        (liftsTrailsSelectedLiveData as MutableLiveData).value = true
        (liftsTrailsSelectedLiveData as MutableLiveData).postValue(null)
    }

    fun onWebcamSelected() {
        (webcamSelectedLiveData as MutableLiveData).value = true
        (webcamSelectedLiveData as MutableLiveData).postValue(null)
    }

    fun onWeatherSelected() {
        (weatherSelectedLiveData as MutableLiveData).value = true
        (weatherSelectedLiveData as MutableLiveData).postValue(null)
    }

    /**
     * `postValue` allows this to be called from any thread; the value is delivered on the main
     * thread.
     */
    fun setWebcamDetails(homeWebViewDetail: HomeWebViewDetails) {
        webCamDetailsMutableLiveData.postValue(homeWebViewDetail)
    }

    fun setWeatherDetailsLiveData(homeWebViewDetail: HomeWebViewDetails) {
        weatherDetailsMutableLiveData.postValue(homeWebViewDetail)
    }

    /**
     * Passes the opening-hours response straight to the opening-hours card.
     */
    fun setOpeningHours(openingHours: Response<DayHours>) {
        homeItems.setOpeningHours(openingHours)
    }

    fun onHomePageScrolled(percent: Int) {
        BaseApplication.getInstance().googleAnalytics.onHomePageScrolled(percent)
    }

    /**
     * Each supported deep link posts null to its `Void` signal, so observers react to the emission
     * itself, not to its value. All other link types are only logged.
     */
    fun navTileClicked(navigationOption: HomeNavigationTileConfig) {
        when (navigationOption.deepLink) {
            DeepLinkFactory.DeepLink.BrandLevelHome -> {
                (onAllVenuesTileClick as MutableLiveData).postValue(null)
            }
            DeepLinkFactory.DeepLink.DiningList -> {
                (onDiningTileClick as MutableLiveData).postValue(null)
            }
            DeepLinkFactory.DeepLink.EventsAndShow -> {
                (onEventTileClick as MutableLiveData).postValue(null)
            }
            DeepLinkFactory.DeepLink.MapsRideList -> {
                (onWaitTimesTileClick as MutableLiveData).postValue(null)
            }
            DeepLinkFactory.DeepLink.Store -> {
                (onBuyTicketsTileClick as MutableLiveData).postValue(null)
            }
            DeepLinkFactory.DeepLink.Info -> {
                (onVenuInfoTileClick as MutableLiveData).postValue(null)
            }
            DeepLinkFactory.DeepLink.TrailMap -> {
                (onLiveMapAndTrackingTileClick as MutableLiveData).postValue(null)
            }
            DeepLinkFactory.DeepLink.MapsGraphicalMap,
            DeepLinkFactory.DeepLink.UNSUPPORTED,
            is DeepLinkFactory.DeepLink.FastTrackMarketing,
            is DeepLinkFactory.DeepLink.FastTrackQSmart,
            is DeepLinkFactory.DeepLink.PoiLink,
            is DeepLinkFactory.DeepLink.WebLink,
            is DeepLinkFactory.DeepLink.EventLink,
            is DeepLinkFactory.DeepLink.ProductLink,
            is DeepLinkFactory.DeepLink.CommerceLink,
            is DeepLinkFactory.DeepLink.AppLink,
            DeepLinkFactory.DeepLink.PreferencesLink -> {
                Log.e(TAG, "${navigationOption.deepLink::class.java} is unsupported")
            }
        }
    }

    /**
     * Also reports the tap to analytics under a fixed label.
     */
    fun defaultHomeCardClicked() {
        (onHomeDefaultCardClick as MutableLiveData).postValue(null)
        BaseApplication.getInstance().googleAnalytics.onEnhancedHPOptionClicked("Home Default Card Displayed")
    }

    fun mapImageClicked() {
        (onHomeMapImageClick as MutableLiveData).postValue(null)
    }

    // ----------------------------   Fod & Bev Order Complete Banner   ------------------------------
    fun setOrderCompleteBanner(
        isPending: Boolean,
        orderId: String,
        poiName: String) {
        // Shows the order banner: pending state, order id and POI name, as passed in.
        homeItems.setOrderCompleteBanner(isPending, orderId, poiName)
    }


    fun dismissOrderCompleteBanner() {
        homeItems.dismissOrderCompleteBanner()
    }

    /**
     * The `pending` flag goes to the screen, and only pending taps are reported as check-in banner
     * taps.
     */
    fun orderCompleteBannerClicked(pending: Boolean) {
        (onFodAndBevOrderBannerClick as MutableLiveData).postValue(pending)

        if (pending) {
            CommerceAnalytics.reportCheckinBannerTapped()
        }
    }

    fun foodAndBevHomeCardClicked() {
        (onFoodAndBevHomeCardClick as MutableLiveData).postValue(null)
    }

    fun reportCheckinBannerDisplayed() {
        CommerceAnalytics.reportCheckinBannerDisplayed()
    }

    /**
     * Posts null on the `Void` signal that asks the screen to show the home page.
     */
    fun showHome() {
        (onShowHome as MutableLiveData).postValue(null)
    }

    /**
     * Only the config's `status` integer is sent to the screen.
     */
    fun onVirtualQueueSelected(vqConfig: HomeVirtualQueueConfig) {
        (onHomeVirtualQueueClick as MutableLiveData).postValue(vqConfig.status)
    }

    fun onActiveVirtualQueueSelected(vqConfig: HomeActiveVirtualQueueConfig) {
        (onHomeActiveVirtualQueueClick as MutableLiveData).postValue(vqConfig)
    }

    fun onUpSellCTASelected(vqConfig: HomeActiveVirtualQueueConfig) {
        (onHomeUpSellCTAClick as MutableLiveData).postValue(vqConfig)
    }

    /**
     * Each call posts a fresh `Event`, so repeated taps each trigger navigation once.
     */
    fun onAddTicketsCTASelected() {
        (onHomeAddTicketsCTAClick as MutableLiveData).postValue(Event(Unit))
    }

    /**
     * Runs on every post of POIs or event info. It does nothing while POIs are null. Missing event
     * info posts a null list, and with both present the match runs in a coroutine and posts its
     * result.
     */
    private fun getVirtualQueueReservationByPoiId() {
        qSmartAllPoisMutableLiveData.value?.let {
            val queueingGuestEventInfo = queueingGuestEventInfoMutableLiveData.value
            if (queueingGuestEventInfo != null) {
                launch {
                    virtualQueueReservationByPoiIdMutableLiveData.postValue(matchAllReservationsWithPoi(it, queueingGuestEventInfo))
                }
            }
            else
                virtualQueueReservationByPoiIdMutableLiveData.postValue(null)
        }
    }
}
