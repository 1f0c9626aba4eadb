/*
 * Books a virtual-queue reservation in two QSmartModule calls: begin returns a confirmation code,
 * which is then confirmed for the same guest count. A confirmed reservation becomes an
 * ActiveReservationUI, is posted to the view-state LiveData and is registered for the expires-soon
 * countdown. Failures go either to the view state as a ReservationErrorState or to the
 * error-dialog LiveData as an ErrorBooking event. All results use postValue, so the job can run
 * off the main thread.
 */
package io.te2.qsmart.viewModel

import com.solleto.queueing.dto.QueueingException
import com.solleto.queueing.dto.QueueingPoiState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.livedata.Event

import io.te2.qsmart.QSmartModule
import io.te2.qsmart.model.ActiveReservationState
import io.te2.qsmart.model.ActiveReservationUI
import io.te2.qsmart.model.ErrorBooking
import io.te2.qsmart.model.ReservationErrorCall
import io.te2.qsmart.model.ReservationErrorCode
import io.te2.qsmart.model.ReservationErrorState

internal class ConfirmReservationJob(
        private val queueingPoiId: String,
        private val currentCount: Int,
        private val viewModel: VirtualQueueManagementViewModel,
        private val isReplaceReservation: Boolean
) {
    suspend operator fun invoke() {
        try {
            val qM = QSmartModule
            val beginReservationResult =
                    qM.beginReservation(qM.venueId, queueingPoiId, currentCount)
            // A null begin result posts an error state with no error code and no queueing point,
            // and returns before confirm is called.
            if (beginReservationResult == null) {
                viewModel.vqManagementViewStateMutableLiveData
                        .postValue(
                                ReservationErrorState(
                                        null,
                                        null,
                                        ReservationErrorCall.CONFIRM_RESERVATION
                                )
                        )
                return
            }
            val confirm = qM.confirmReservation(
                    qM.venueId,
                    beginReservationResult.confirmationCode,
                    currentCount
            )
            val activeReservation = viewModel.queueingPoi.run {
                val reservation = confirm?.reservation
                // Sold-out means the queueing point is CLOSED or FULL_AND_CLOSED; with no queueing
                // point loaded both comparisons are false, so the flag is false.
                val isSellOutState = (this?.state == QueueingPoiState.CLOSED ||
                        this?.state == QueueingPoiState.FULL_AND_CLOSED)
                reservation?.run {
                    ActiveReservationUI(
                            this.id,
                            this.authCode,
                            this.enterTime,
                            this.guestCount,
                            this.useByTime,
                            this.cancelable,
                            isSellOutState
                    )
                }
            }
            // The run block ends with an if that has no else, so it yields Unit; posted is
            // therefore null only when activeReservation is null, that is, when confirm gave no
            // reservation.
            val posted = activeReservation?.let { res ->
                ActiveReservationState(
                        viewModel.queueingPoi,
                        viewModel.te2poi,
                        listOf(res)
                )
            }?.run {
                this.let {
                    viewModel.vqManagementViewStateMutableLiveData
                            .postValue(it)
                }
                // The view model's expiring-soon countdown is cancelled only when this job
                // replaces a reservation, and only after the new state is posted.
                if (isReplaceReservation) {
                    viewModel.cancelExpiringSoonCountdown()
                }
            }
            if (posted == null) {
                viewModel.vqErrorDialogMutableLiveData.postValue(Event(ErrorBooking))
            }

            // A separate ActiveReservationState with the same contents is handed to the countdown,
            // after any cancellation above.
            activeReservation?.run {
                viewModel.setActiveReservationForExpiresSoonCountdown(
                        ActiveReservationState(
                                viewModel.queueingPoi,
                                viewModel.te2poi,
                                listOf(this)
                        )
                )
            }

        } catch (e: QueueingException) {
            // Placed before the general Exception clause so queueing errors are caught here first;
            // the numeric code is mapped through ReservationErrorCode.getByValue and shown with
            // the current queueing point.
            viewModel.vqManagementViewStateMutableLiveData
                    .postValue(
                            ReservationErrorState(
                                    ReservationErrorCode
                                            .getByValue(e.code),
                                    viewModel
                                            .queueingPoi,
                                    ReservationErrorCall
                                            .CONFIRM_RESERVATION
                            )
                    )
        } catch (e: Exception) {
            // Any other failure shows the generic booking error dialog and is recorded to
            // Crashlytics as a non-fatal exception.
            viewModel.vqErrorDialogMutableLiveData.postValue(Event(ErrorBooking))
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
