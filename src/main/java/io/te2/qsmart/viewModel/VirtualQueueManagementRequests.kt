/*
 * Holds the suspend entry points that the virtual queue management view model calls. Reservation
 * confirm, reservation info and the add-on lists each build a job or loader object for one call
 * and run it at once. Cancellation and session activation run here and report through the view
 * model's LiveData.
 */
package io.te2.qsmart.viewModel

import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.VQManagementDialogConfig
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingAddOnPriceInfo
import com.solleto.queueing.dto.QueueingGuestEventInfo
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.model.ErrorCanceling
import kotlinx.coroutines.CoroutineScope

/**
 * A new job object is created for each call and invoked straight away, so no job state carries
 * over between calls.
 */
internal suspend fun confirmReservationRequest(
    queueingPoiId: String,
    currentCount: Int,
    viewModel: VirtualQueueManagementViewModel,
    isReplaceReservation: Boolean
) = ConfirmReservationJob(queueingPoiId, currentCount, viewModel, isReplaceReservation)()

internal suspend fun getReservationInfoRequest(
    dialogConfig: VQManagementDialogConfig,
    viewModel: VirtualQueueManagementViewModel
) = ReservationInfoLoader(dialogConfig, viewModel).load()

/**
 * An extension on the caller's scope, which is passed to the job, so the job can start its work in
 * that scope.
 */
internal suspend fun CoroutineScope.getAddonsListRequest(
    guestEventInfo: QueueingGuestEventInfo?,
    queueingAddOns: List<QueueingAddOn>?,
    viewModel: VirtualQueueManagementViewModel
) = GetAddonsListJob(guestEventInfo, queueingAddOns, viewModel)(this)

internal suspend fun refreshAddonsListRequest(
    queueingAddOns: List<QueueingAddOn>?,
    guestEventInfo: QueueingGuestEventInfo?,
    viewModel: VirtualQueueManagementViewModel
) = RefreshAddonsListJob(queueingAddOns, guestEventInfo, viewModel)()

/**
 * Cancels the reservation. When the service accepts, the expiring-soon countdown stops, [function]
 * runs and the POI gets a new reservation offer; when it refuses, the cancelling error dialog shows.
 */
internal suspend fun cancelReservationRequest(
    reservationId: String,
    viewModel: VirtualQueueManagementViewModel,
    function: () -> Unit
) {
    // Uses the module's current venue id, not a venue passed in.
    if (QSmartModule.cancelReservation(QSmartModule.venueId, reservationId)) {
        viewModel.cancelExpiringSoonCountdown()
        // Event info is reloaded before function runs, so the callback and beginReservation see
        // the state after the cancellation.
        viewModel.eventInfo = QSmartModule.getAllEventInfo(QSmartModule.venueId)
        function()
        viewModel.queueingPoi?.let { poi ->
            viewModel.vqManagementViewStateMutableLiveData.postValue(viewModel.beginReservation(poi.id, poi))
        }
    } else {
        viewModel.vqErrorDialogMutableLiveData.postValue(Event(ErrorCanceling))
    }
    // Runs after either branch, so loading ends whether the cancel was accepted or refused.
    viewModel.stopLoading()
}

/**
 * Hands the groups to activate, each with the number of its entitlements, to the activation modal.
 */
internal suspend fun activateSessionClickedRequest(
    activationModalDTO: List<ActivateSessionModalDTO>,
    viewModel: VirtualQueueManagementViewModel
) {
    // Sets count in place on the caller's objects; for example, three ids give a count of 3.
    activationModalDTO.forEach { it.count = it.entitlementsIds.size }
    viewModel.activateSessionClickedMutableLiveData.postValue(Event(activationModalDTO))
}

/**
 * The add-ons the guest already owns are sent along with the add-on. The answer may be null.
 */
internal suspend fun fetchAddOnPrice(
    addon: QueueingAddOn,
    ownedAddonIds: List<String>
): QueueingAddOnPriceInfo? = QSmartModule.getAddOnPrice(addon, ownedAddonIds)
