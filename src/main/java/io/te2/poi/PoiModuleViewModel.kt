/*
 * Holds state shared by the POI screens and exposes it as LiveData. Whether wait times show is
 * decided by one ordered gate check, which both the banner text and the analytics prompts use, so
 * they name the same reason for the same state. Menu and virtual-queue lookups run in
 * viewModelScope and post their results, posting null on failure instead of throwing. Flags are
 * read from PoiModule on every access, so changes there show up on the next call.
 */
package io.te2.poi

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import com.renvodex.te2.core.service.PoiMenuRepository
import com.solleto.queueing.dto.QueueingGuestEventInfo
import io.te2.poi.util.WaitTimeUtils
import kotlinx.coroutines.launch

/**
 * Activity-scoped state of the POI screens: whether ride wait times may be shown and, when not,
 * the banner saying why; the menus of a POI; screen names for analytics.
 */
class PoiModuleViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The reasons wait times can be withheld, in the order waitTimeGate tests them.
     */
    private enum class WaitTimeGate { SIGN_IN, LOCATION_OFF, OUT_OF_VENUE }

    /**
     * Read from the singleton on every access, so the view model sees PoiModule's current flags
     * and not the ones it had at creation.
     */
    private val poiModule: PoiModule
        get() = PoiModule.getInstance()

    val poiDataProvider: PoiDataProvider
        get() = poiModule.poiDataProvider

    var fastTrackEnabled: Boolean = false
    private var isMapsViewShowing = false
    private var diningPoiList: List<Poi> = emptyList()

    /**
     * A null value clears the banner.
     */
    private val waitTimeBannerMessageMutableLiveData = MutableLiveData<String?>()
    val waitTimeBannerMessageLiveData: LiveData<String?> = waitTimeBannerMessageMutableLiveData

    /**
     * Each prompt LiveData carries the name of the screen the banner was shown on. Setting the
     * same name twice still notifies observers.
     */
    private val locationServicesPromptShownMutableLiveData = MutableLiveData<String>()
    val locationServicesPromptShownLiveData: LiveData<String> = locationServicesPromptShownMutableLiveData
    private val outOfVenuePromptMutableLiveData = MutableLiveData<String>()
    val outOfVenuePromptLiveData: LiveData<String> = outOfVenuePromptMutableLiveData
    private val anonymousUserPromptShownMutableLiveData = MutableLiveData<String>()
    val anonymousUserPromptShownLiveData: LiveData<String> = anonymousUserPromptShownMutableLiveData

    /** The menu of the POI asked for, and whether it was asked for by the POI details screen. */
    private val poiMenuMutableLiveData = MutableLiveData<Pair<ApiPoiMenu?, Boolean>?>()
    val poiMenuLiveData: LiveData<Pair<ApiPoiMenu?, Boolean>?> = poiMenuMutableLiveData
    /**
     * Set only by poiMenuTap, apart from poiMenuLiveData, so a tap on a menu link and a menu
     * lookup reach observers separately.
     */
    private val poiMenuTapMutableLiveData = MutableLiveData<ApiPoiMenu?>()
    val poiMenuTapLiveData: LiveData<ApiPoiMenu?> = poiMenuTapMutableLiveData

    private val screenFirebaseAnalyticsEventMutableLiveData = MutableLiveData<Event<String>>()
    val screenFirebaseAnalyticsEventLiveData: LiveData<Event<String>> = screenFirebaseAnalyticsEventMutableLiveData

    /**
     * Why wait times are withheld from this user, or null when they may see them. The sign-in gate
     * comes first, then location services, then being in the venue (the last two only when wait
     * times are gated by location).
     */
    private fun waitTimeGate(): WaitTimeGate? = when {
        // The first true branch wins. Example: with anonymous gating on and the user signed out,
        // the result is SIGN_IN even when location is also off.
        poiModule.isAnonymousRWTGated && !poiModule.isUserSignedIn -> WaitTimeGate.SIGN_IN
        // Location is checked before the venue, so with location services off the user gets the
        // location reason, not the out-of-venue one.
        poiModule.isLocationRWTGated && !WaitTimeUtils.isLocationTurnedOn(getApplication()) -> WaitTimeGate.LOCATION_OFF
        poiModule.isLocationRWTGated && !PoiModuleRepository.isInVenue() -> WaitTimeGate.OUT_OF_VENUE
        else -> null
    }

    /**
     * True when the POIs show their ride status in place of wait times: wait times are off for
     * the app, or withheld from this user.
     */
    fun shouldShowRideStatus(): Boolean = !poiModule.isRideWaitTimesEnabled || waitTimeGate() != null

    /** Posts the banner for the current gate; null (no banner) when wait times may be shown. */
    fun updateWaitTimeBannerMessage() {
        // The string id is chosen first and resolved only afterwards, so the null case posts null
        // with no resource lookup.
        val message = when (waitTimeGate()) {
            WaitTimeGate.SIGN_IN -> R.string.rwt_banner_sign_in
            WaitTimeGate.LOCATION_OFF -> R.string.rwt_banner_location_off
            WaitTimeGate.OUT_OF_VENUE -> R.string.rwt_banner_out_of_venue
            null -> null
        }?.let { getApplication<Application>().getString(it) }
        // Setting value must happen on the main thread.
        waitTimeBannerMessageMutableLiveData.value = message
    }

    /** Reports, for the screen given, which of the three gating prompts the banner showed. */
    fun notifyRightWaitTimeBannerShown(screenName: String) {
        // Evaluates the gate again instead of remembering what updateWaitTimeBannerMessage posted.
        // Call it while the state is unchanged, or the reported prompt may differ from the banner.
        when (waitTimeGate()) {
            WaitTimeGate.SIGN_IN -> anonymousUserPromptShownMutableLiveData.value = screenName
            WaitTimeGate.LOCATION_OFF -> locationServicesPromptShownMutableLiveData.value = screenName
            WaitTimeGate.OUT_OF_VENUE -> outOfVenuePromptMutableLiveData.value = screenName
            // No prompt is reported while wait times are not withheld.
            null -> Unit
        }
    }

    /**
     * Looks the POI up in the venue's menus and posts it (null when it has none).
     */
    fun getPoiMenu(poiId: String, fromPoiDetails: Boolean = false) {
        // Without a current venue nothing is posted, and observers keep the previous menu.
        val venueId = poiDataProvider.currentVenueId ?: return
        viewModelScope.launch {
            // Any exception from the fetch is caught and handed on as a null menu list.
            val menus = try {
                PoiMenuRepository.getPoiMenusAsync(venueId, CoreModule.isFoodAndBeverageEnabled())
            } catch (e: Exception) {
                null
            }
            // Runs after the suspend call on viewModelScope's main dispatcher. The flag travels
            // with the menu so observers can tell a lookup from the details screen apart from the
            // others.
            poiMenuMutableLiveData.value = Pair(PoiMenuRepository.doesPoiContainMenu(poiId, menus), fromPoiDetails)
        }
    }

    /** A menu link is offered when ordering is on and the POI has at least one menu. */
    fun showMenuLinkButton(menu: ApiPoiMenu): Boolean =
            CoreModule.isFoodAndBeverageEnabled() && !menu.menus.isNullOrEmpty()

    /** The name of the POI's menu when it has exactly one, else null (the generic label). */
    fun getMenuCTAText(menu: ApiPoiMenu): String? = menu.menus?.singleOrNull()?.displayName

    fun poiMenuTap(menu: ApiPoiMenu) {
        poiMenuTapMutableLiveData.value = menu
    }

    /**
     * Null when nothing has been fetched yet or the last fetch failed.
     */
    private val virtualQueueGuestEventInfoMutableLiveData = MutableLiveData<QueueingGuestEventInfo?>()
    val virtualQueueGuestEventInfoLiveData: LiveData<QueueingGuestEventInfo?> = virtualQueueGuestEventInfoMutableLiveData

    /** Fetches the guest's virtual queue state again; a failure posts null. */
    fun getVirtualQueueState() {
        viewModelScope.launch {
            // A failure replaces any earlier info with null instead of keeping it.
            virtualQueueGuestEventInfoMutableLiveData.value = try {
                PoiModuleRepository.getAllEventInfo()
            } catch (e: Exception) {
                null
            }
        }
    }

    fun firebaseAnalyticsScreen(screenName: String) {
        // Each call wraps the name in a new Event, even when it repeats the last screen name.
        screenFirebaseAnalyticsEventMutableLiveData.value = Event(screenName)
    }

    fun setIsMapsViewShowing(isShowing: Boolean) {
        isMapsViewShowing = isShowing
    }

    fun setDiningPoiList(pois: List<Poi>) {
        diningPoiList = pois
    }
}
