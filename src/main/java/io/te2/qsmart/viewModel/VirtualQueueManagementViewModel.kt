/*
 * Manages the screen state for virtual-queue reservations at a POI and publishes its results
 * through LiveData, with each private or internal MutableLiveData read through a read-only
 * LiveData getter. Button and lifecycle methods launch work in viewModelScope. The suspend methods
 * call QSmartModule for the venue in QSmartModule.venueId and turn its answers into
 * VQManagementViewState values or one-off Event emissions. getReservationState picks the state
 * from the session, the POI's active reservations and the state already shown, and it calls
 * beginReservation when no reservation exists yet. refreshReservationState does nothing until
 * eventInfo is assigned, and initCountDownExpiresSoonTime arms the CountDownTimer that later fires
 * the expiring-soon notification.
 */
package io.te2.qsmart.viewModel

import android.app.Application
import android.os.Build
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingAddOnInfo
import com.solleto.queueing.dto.QueueingException
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiState
import com.solleto.queueing.dto.QueueingTransferResult
import com.renvodex.te2.core.ActivateVirtualQueue
import com.renvodex.te2.core.ActivateVirtualQueueStatus
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.SuccessfulActivation
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.VQManagementDialogConfig
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.getActiveReservationsByPoi
import io.te2.qsmart.getExpiredReservationByPoi
import io.te2.qsmart.model.ActiveReservationState
import io.te2.qsmart.model.ActiveReservationUI
import io.te2.qsmart.model.AddOn
import io.te2.qsmart.model.CancelEntitlementModal
import io.te2.qsmart.model.EmptyState
import io.te2.qsmart.model.ErrorClosed
import io.te2.qsmart.model.ErrorState
import io.te2.qsmart.model.NoAvailableEntitlementState
import io.te2.qsmart.model.NoReservationState
import io.te2.qsmart.model.NotificationErrorState
import io.te2.qsmart.model.ReservationErrorCode
import io.te2.qsmart.model.ReservationErrorState
import io.te2.qsmart.model.VQErrorDialog
import io.te2.qsmart.model.VQManagementViewState
import io.te2.qsmart.model.WrapperReservationPoiInfoAddons
import io.te2.qsmart.view.FastTrackView
import java.time.ZonedDateTime
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime

/**
 * Also implements ActivateVirtualQueue through the activateVirtualQueue override below. All
 * LiveData here is written with postValue, so a value set from a background thread reaches
 * observers on the main thread; if several values are posted before dispatch, only the last is
 * delivered.
 */
class VirtualQueueManagementViewModel(application: Application) : AndroidViewModel(application),
    ActivateVirtualQueue {

    /**
     * Read by refreshReservationState, which checks isInitialized first because reading a lateinit
     * property before assignment throws.
     */
    lateinit var eventInfo: QueueingGuestEventInfo

    /**
     * Holds the timer started by initCountDownExpiresSoonTime so that cancelExpiringSoonCountdown
     * can stop it; null until the first countdown starts.
     */
    private var timer: CountDownTimer? = null

    /**
     * Internal rather than private, so other code in the module can post view states to it
     * directly. Posting EmptyState here makes refreshReservationState ignore calls.
     */
    internal val vqManagementViewStateMutableLiveData = MutableLiveData<VQManagementViewState>()
    val vqManagementViewStateLiveData: LiveData<VQManagementViewState>
        get() = vqManagementViewStateMutableLiveData

    internal val vqErrorDialogMutableLiveData = MutableLiveData<Event<VQErrorDialog>>()
    val vqErrorDialogLiveData: LiveData<Event<VQErrorDialog>>
        get() = vqErrorDialogMutableLiveData

    internal val vqAddonsListMutableLiveData = MutableLiveData<Event<List<AddOn>>>()
    val vqAddonsListLiveData: LiveData<Event<List<AddOn>>>
        get() = vqAddonsListMutableLiveData

    private val cancelEntitlementClickedMutableLiveData =
        MutableLiveData<Event<CancelEntitlementModal>>()
    val cancelEntitlementClickedLiveData: LiveData<Event<CancelEntitlementModal>>
        get() = cancelEntitlementClickedMutableLiveData

    internal val activateSessionClickedMutableLiveData =
        MutableLiveData<Event<List<ActivateSessionModalDTO>>>()
    val activateSessionClickedLiveDataDTO: LiveData<Event<List<ActivateSessionModalDTO>>>
        get() = activateSessionClickedMutableLiveData

    private val transferSessionClickedMutableLiveData = MutableLiveData<Event<BasicModalDTO>>()
    val transferSessionClickedLiveData: LiveData<Event<BasicModalDTO>>
        get() = transferSessionClickedMutableLiveData

    private val openTransferSessionDialogMutableLiveData =
        MutableLiveData<Event<FastTrackView>>()
    val openTransferSessionDialogLiveData: LiveData<Event<FastTrackView>>
        get() = openTransferSessionDialogMutableLiveData

    private val successfullyTransferMutableLiveData = MutableLiveData<Event<String>>()
    val successfullyTransferLiveData: LiveData<Event<String>>
        get() = successfullyTransferMutableLiveData

    private val reserveVirtualQueueClickedMutableLiveData =
        MutableLiveData<Event<Unit>>()
    val reserveVirtualQueueClickedLiveData: LiveData<Event<Unit>>
        get() = reserveVirtualQueueClickedMutableLiveData

    private val stopLoadingMutableLiveData =
        MutableLiveData<Event<Unit>>()
    val stopLoadingLiveData: LiveData<Event<Unit>>
        get() = stopLoadingMutableLiveData

    private val poiExpiredReservationErrorMutableLiveData =
        MutableLiveData<Event<Unit>>()
    val poiExpiredReservationErrorLiveData: LiveData<Event<Unit>>
        get() = poiExpiredReservationErrorMutableLiveData

    /**
     * Read by confirmReservation; when it is null, that method returns without posting anything or
     * sending a request.
     */
    internal var queueingPoi: QueueingPoi? = null

    /**
     * Copied into every NoReservationState and ActiveReservationState built in this class.
     */
    internal var te2poi: Poi? = null

    var fastTrackViewList: MutableList<FastTrackView> = ArrayList()

    private val vqAddOnUpgradeSelectedMutableLiveData =
        MutableLiveData<Event<AddOn>>()
    val vqAddOnUpgradeSelectedLiveData: LiveData<Event<AddOn>>
        get() = vqAddOnUpgradeSelectedMutableLiveData


    private val showExpiringSoonNotificationMutableLiveData =
        MutableLiveData<Event<ActiveReservationState>>()
    val showExpiringSoonNotificationLiveData: LiveData<Event<ActiveReservationState>>
        get() = showExpiringSoonNotificationMutableLiveData

    private val hasActiveReservationMutableLiveData =
        MutableLiveData<Event<ActiveReservationState>>()
    val hasActiveReservationLiveData: LiveData<Event<ActiveReservationState>>
        get() = hasActiveReservationMutableLiveData


    /**
     * The countdown's onFinish calls this when the expiring-soon moment is reached.
     */
    fun showExpiringSoonNotification(reservation: ActiveReservationState) {
        showExpiringSoonNotificationMutableLiveData.postValue(Event(reservation))
    }

    fun setActiveReservationForExpiresSoonCountdown(reservation: ActiveReservationState) {
        hasActiveReservationMutableLiveData.postValue(Event(reservation))
    }

    /**
     * Does nothing when no countdown has been started.
     */
    fun cancelExpiringSoonCountdown() {
        timer?.cancel()
    }

    /**
     * Checks the POI state before any request. For example, a POI that is FULL or NEARLY_FULL
     * posts ErrorClosed and sends nothing, while plain CLOSED is not in the list and goes on to
     * confirmReservationRequest.
     */
    fun confirmReservation(currentCount: Int, isReplaceReservation: Boolean = false) {
        val poiId = queueingPoi?.id ?: return
        // make sure the stop isn't full or closed
        when (queueingPoi?.state) {
            QueueingPoiState.FULL,
            QueueingPoiState.FULL_AND_CLOSED,
            QueueingPoiState.NEARLY_FULL,
            QueueingPoiState.CLOSED_INDEFINITELY,
            QueueingPoiState.NOT_OPERATIONAL -> vqErrorDialogMutableLiveData.postValue(
                Event(ErrorClosed)
            )
            else -> {
                viewModelScope.launch {
                    confirmReservationRequest(
                        poiId,
                        currentCount,
                        this@VirtualQueueManagementViewModel,
                        isReplaceReservation
                    )
                }
            }
        }
    }

    fun getReservationInfo(dialogConfig: VQManagementDialogConfig) {
        // The request runs in viewModelScope, so this call returns before it finishes and the
        // request is cancelled together with the ViewModel.
        viewModelScope.launch {
            getReservationInfoRequest(dialogConfig, this@VirtualQueueManagementViewModel)
        }
    }

    /** Does nothing while the view state is empty
     *
     * @param queueingPoiId the POI Id for the POI to check for a reservation for the current event
     * @param reservationId can be sent with a POI Id to refresh a reservation from a push notification
     */
    fun refreshReservationState(
        queueingPoi: QueueingPoi?,
        queueingPoiId: String,
        reservationId: String? = null,
        isComingFromPushNotification: Boolean = false
    ) {
        // The current value is read synchronously, before any coroutine is launched.
        if (vqManagementViewStateLiveData.value is EmptyState) return

        viewModelScope.launch {
            // If eventInfo was never assigned, the launched coroutine ends without posting
            // anything.
            if (this@VirtualQueueManagementViewModel::eventInfo.isInitialized)
                getReservationState(
                    eventInfo,
                    queueingPoi,
                    queueingPoiId, reservationId, isComingFromPushNotification
                )
        }
    }

    /* VALUABLE METHODS START */


    internal suspend fun getReservationState(
        guestEventInfo: QueueingGuestEventInfo,
        queueingPoi: QueueingPoi?,
        queueingPoiId: String,
        reservationId: String? = null,
        isComingFromPushNotification: Boolean = false,
        queueingAddOnInfo: QueueingAddOnInfo? = null
    ) {
        // The checks below run in a fixed order, and each one posts a single state and stops: no
        // usable session, no reservations after a push notification, no reservations and no add-on
        // for the POI, no reservations in general, and finally the active-reservation case.
        val queueingSession = guestEventInfo.queueingSession
        if (queueingSession == null || !queueingSession.isActiveAndUsable) {
            vqManagementViewStateMutableLiveData.postValue(NoAvailableEntitlementState)
            return
        }

        val activeReservations =
            guestEventInfo.getActiveReservationsByPoi(queueingPoiId)
        val expiredPoiReservation = guestEventInfo.getExpiredReservationByPoi(queueingPoiId)

        // Runs before the add-on check, so a push notification about a reservation that no longer
        // exists always leads to NotificationErrorState.
        if (activeReservations.isNullOrEmpty() && isComingFromPushNotification) {
            vqManagementViewStateMutableLiveData.postValue(NotificationErrorState)
            return
        }

        // Applies only when a POI object is given; with a null queueingPoi the flow falls through
        // to the general empty case.
        if (activeReservations.isNullOrEmpty() && queueingPoi != null
            && !QSmartModule.hasPoiAddon(queueingSession, queueingPoi)
        ) {
            //Active reservation is null and the session has no addon for this poi
            vqManagementViewStateMutableLiveData.postValue(
                ErrorState
            )
            return
        }

        if (activeReservations.isNullOrEmpty()) {
            // User doesnt have an active reservation
            when (vqManagementViewStateLiveData.value) {
                is ReservationErrorState, is NoReservationState, is ActiveReservationState -> {
                    // do not try again, the value we have is fine
                }
                else -> {
                    // Reached only when the current state is none of the three listed above, so
                    // repeated refreshes do not begin a new reservation each time.
                    val poiState = beginReservation(queueingPoiId, queueingPoi)
                    vqManagementViewStateMutableLiveData.postValue(poiState)
                    // The expired-reservation event is posted after the new state, and only on
                    // this begin path.
                    if (expiredPoiReservation) poiExpiredReservationErrorMutableLiveData.postValue(
                        Event(Unit)
                    )
                }
            }
            return
        }

        // Only CLOSED and FULL_AND_CLOSED count as full here; a POI that is FULL but open, or a
        // null POI, gives false. For the premium flag below, the add-on map from
        // queueingAddOnInfo, when given, takes precedence over guestEventInfo.addOnMap.
        val isPoiFull = when (queueingPoi?.state) {
            QueueingPoiState.CLOSED, QueueingPoiState.FULL_AND_CLOSED -> true
            else -> false
        }

        // simple ui representation so that we dont have to hand these dif objects in the UI
        val multipleReservations = activeReservations.map { r ->
            ActiveReservationUI(
                r.id,
                r.authCode,
                r.enterTime,
                r.guestCount,
                r.useByTime,
                r.cancelable,
                isPoiFull,
                QSmartModule.isPremiumReservation(
                    r, guestEventInfo.queueingSession,
                    queueingAddOnInfo?.addonIdMap ?: guestEventInfo.addOnMap
                )
            )
        }.sortedBy { it.enterTime }.toMutableList()

        // if a reservationId is given, we assume this reservation should be displayed, so we clear
        // out all others and only show the targeted reservation
        if (reservationId != null) {
            // Example: with reservations A and B and a reservationId equal to B's id, the list
            // becomes just [B]. If no id matches, all the sorted reservations are kept.
            val givenReservation =
                multipleReservations.firstOrNull { r -> r.id == reservationId }
            givenReservation?.apply {
                multipleReservations.clear()
                multipleReservations.add(this)
            }
        }

        // The ids reported to viewReservations are exactly the ones that will be displayed, so
        // after filtering only the targeted id is sent.
        val reservationIds = multipleReservations.map { reservation -> reservation.id }
        QSmartModule.viewReservations(reservationIds)

        // The list is never empty at this point, which initCountDownExpiresSoonTime relies on when
        // it takes first().
        vqManagementViewStateMutableLiveData.postValue(
            ActiveReservationState(queueingPoi, te2poi, multipleReservations)
        )
    }

    /**
     * Once EmptyState is dispatched, refreshReservationState ignores calls until another state is
     * posted.
     */
    fun clearVQManagementViewState() {
        vqManagementViewStateMutableLiveData.postValue(EmptyState)
    }

    /**
     * Fetches the event info and the available addons for the given poi
     */
    internal suspend fun getReservationAndAddOns(queueingPoiId: String): WrapperReservationPoiInfoAddons {
        // The two calls run one after the other. When no add-ons come back, both add-on fields of
        // the wrapper are null, but the event info is still fetched.
        val availableAddOns = QSmartModule.getAvailableRideAddOns(
            QSmartModule.venueId,
            queueingPoiId
        )

        val eventInfo = QSmartModule.getAllEventInfo(QSmartModule.venueId)
        return WrapperReservationPoiInfoAddons(
            eventInfo,
            availableAddOns?.first,
            availableAddOns?.second
        )
    }

    /**
     * Fetches the addons that a user can purchase
     */

    internal suspend fun getAllAddonsForPurchase(): List<QueueingAddOn>? {
        // Missing add-on or POI lists become empty maps, so getAddonsForPurchase always receives
        // maps; the session may still be null.
        val addons = QSmartModule.getAllAddons(QSmartModule.venueId)?.addonIdMap ?: mapOf()
        val pois = QSmartModule.getAllPois(QSmartModule.venueId)?.poiIdMap ?: mapOf()
        val session = QSmartModule.getActiveSession()
        return QSmartModule.getAddonsForPurchase(session, addons, pois)
    }

    internal suspend fun beginReservation(
        queueingPoiId: String,
        queueingPoi: QueueingPoi?
    ): VQManagementViewState {
        // Without an active session, the reservation is requested for one guest.
        val guestCount = QSmartModule.getActiveSession()?.guestCount ?: 1

        try {
            // Counts as success only when a confirmation code comes back; a null wrapper or a null
            // code gives a default ReservationErrorState.
            val reservationWrapper = QSmartModule.beginReservation(
                QSmartModule.venueId, queueingPoiId,
                guestCount
            )

            // begin reservation succeeded
            return reservationWrapper?.confirmationCode?.let {
                NoReservationState(
                    queueingPoi, te2poi, it, guestCount,
                    reservationWrapper.reservation.estimatedReadyTime
                )
            }
                ?: // no confirmation code returned
                ReservationErrorState()
        } catch (e: QueueingException) {
            // begin reservation failed
            return ReservationErrorState(
                ReservationErrorCode.getByValue(e.code),
                queueingPoi
            )
        } catch (e: Exception) {
            // Any exception other than QueueingException gives a ReservationErrorState with no
            // code and no POI. QueueingException is caught first so that its code can be mapped
            // through ReservationErrorCode.getByValue.
            return ReservationErrorState()
        }
    }

    fun cancelReservation(reservationId: String, function: () -> Unit) {
        viewModelScope.launch {
            // The callback is handed on unchanged to cancelReservationRequest.
            cancelReservationRequest(reservationId, this@VirtualQueueManagementViewModel, function)
        }
    }

    suspend fun transferSession(
        destinationAddress: String,
        guestsRemaining: Int,
        testTransfer: Boolean
    ): QueueingTransferResult? {
        // Every exception becomes null, so a null result covers both a failed call and a call that
        // returned nothing.
        return try {
            QSmartModule.transferGuests(
                QSmartModule.venueId,
                destinationAddress,
                guestsRemaining,
                testTransfer
            )
        } catch (e: Exception) {
            null
        }
    }

    /* VALUABLE METHODS END */

    /* BUTTON METHODS START */
    fun onCancelEntitlementsClicked(
        title: String,
        error: String,
        entitlementsIds: List<String>
    ) {
        // Only posts the modal data; nothing is dismissed until dismissEntitlements is called.
        cancelEntitlementClickedMutableLiveData.postValue(
            Event(
                CancelEntitlementModal(
                    title,
                    error,
                    entitlementsIds
                )
            )
        )
    }

    fun activateSessionClicked(activationModalDTO: List<ActivateSessionModalDTO>) {
        viewModelScope.launch {
            // Launched in viewModelScope like the other click handlers, so it is cancelled
            // together with the ViewModel.
            activateSessionClickedRequest(activationModalDTO, this@VirtualQueueManagementViewModel)
        }
    }

    fun transferSessionClicked(basicModalDTO: BasicModalDTO) {
        transferSessionClickedMutableLiveData.postValue(Event(basicModalDTO))
    }

    fun openTransferSessionDialog(fastTrackView: FastTrackView) {
        openTransferSessionDialogMutableLiveData.postValue(
            Event(
                fastTrackView
            )
        )
    }

    fun successfullyTransfer(successMessage: String) {
        successfullyTransferMutableLiveData.postValue(Event(successMessage))
    }

    fun reserveVirtualQueueClicked() {
        reserveVirtualQueueClickedMutableLiveData.postValue(Event(Unit))
    }

    /* LOADING */
    internal fun stopLoading() {
        stopLoadingMutableLiveData.postValue(Event(Unit))
    }
    /* LOADING */

    /* BUTTON METHODS END */

    suspend fun dismissEntitlements(entitlementsIds: List<String>?): Boolean {
        // Exceptions are not caught here, so they reach the calling coroutine.
        return QSmartModule.dismissEntitlements(entitlementsIds, QSmartModule.venueId)
    }

    /**
     * Any exception becomes FailedActivation; otherwise the status that QSmartModule returns is
     * passed through unchanged.
     */
    override suspend fun activateVirtualQueue(entitlementsList: List<ActivateSessionModalDTO>): ActivateVirtualQueueStatus {
        try {
            return QSmartModule.activateVirtualQueue(entitlementsList, QSmartModule.venueId)
        } catch (e: Exception) {
            return FailedActivation
        }
        return SuccessfulActivation
    }

    internal suspend fun getAddonsList(
        queueingAddOns: List<QueueingAddOn>?,
        guestEventInfo: QueueingGuestEventInfo
    ) {
        // Because of coroutineScope, this function returns only after any coroutine started in
        // that scope has completed, and a failure there is rethrown to the caller.
        coroutineScope {
            getAddonsListRequest(guestEventInfo, queueingAddOns, this@VirtualQueueManagementViewModel)
        }
    }

    internal suspend fun refreshAddonsList(
        queueingAddOns: List<QueueingAddOn>?,
        guestEventInfo: QueueingGuestEventInfo
    ) {
        // Uses the same scoping as getAddonsList; note that the request here takes its first two
        // arguments in the opposite order.
        coroutineScope {
            refreshAddonsListRequest(queueingAddOns, guestEventInfo, this@VirtualQueueManagementViewModel)
        }
    }

    fun onUpgradeNowClicked(addOn: AddOn) {
        vqAddOnUpgradeSelectedMutableLiveData.postValue(Event(addOn))
    }

    fun initCountDownExpiresSoonTime(activeReservationState: ActiveReservationState) {
        // Only the first reservation drives the timer, and first() throws on an empty list; the
        // states built in getReservationState always hold at least one reservation.
        val reservation = activeReservationState.activeReservations.first()
        val useByTime = reservation.useByTime
        val enterTime = reservation.enterTime
        // Without a use-by time, no timer is started and the previous timer reference is kept.
        if (!useByTime.isNullOrEmpty()) {
            val interval = getTimeInterval(useByTime)
            val enterTimeInterval = getTimeInterval(enterTime)
            //setting timer considering accesso 15 minutes offset
            val expiredSoonTime = 15 * 60 * 1000L //15 minutes
            //check if there is more than 15 min between enterTime and useByTime
            val fixedExpiredSoonTime =
                if (interval > enterTimeInterval + expiredSoonTime) {
                    // Example: use-by in 60 min (3,600,000 ms) and entry in 10 min (600,000 ms).
                    // Since 3,600,000 > 1,500,000, the timer runs 2,700,000 ms and fires 15 min
                    // before use-by.
                    val anotherExpiredSoonTime = 15 * 60 * 1000L //accesso -15min
                    interval - anotherExpiredSoonTime
                } else {
                    // Example: use-by in 20 min and entry in 10 min. Since 1,200,000 is not above
                    // 1,500,000, the timer runs 610,000 ms and fires 10 seconds after the entry
                    // time.
                    enterTimeInterval + 10 * 1000
                }

            // The timer ticks every second, but only onFinish does anything. A zero or negative
            // duration, for example an entry 30 s ago giving −20,000, makes CountDownTimer call
            // onFinish at once on start.
            timer = object : CountDownTimer(fixedExpiredSoonTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }
                override fun onFinish() {
                    showExpiringSoonNotification(activeReservationState)
                }
            }.start()
        }
    }

    /**
     * Returns the milliseconds from now until time, negative when time has already passed. Both
     * branches compare instants, so the zone applied to now does not change the result; for
     * example, a time 90 s ahead gives about 90,000.
     */
    fun getTimeInterval(time: String): Long {
        // java.time needs API level 26 (O), so older devices parse with Joda-Time's DateTime
        // instead. ZonedDateTime.parse throws on text that is not an ISO zoned date-time.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val javaSwapTime = ZonedDateTime.parse(time)
            val javaNow = ZonedDateTime.now(javaSwapTime.zone)
            return javaSwapTime.toInstant().toEpochMilli() - javaNow.toInstant().toEpochMilli()
        }else{
            val jodaTimeSwapTime = DateTime(time)
            val jodaTimeNow = DateTime.now().withZone(jodaTimeSwapTime.zone)
            return jodaTimeSwapTime.millis - jodaTimeNow.millis
        }
    }
}
