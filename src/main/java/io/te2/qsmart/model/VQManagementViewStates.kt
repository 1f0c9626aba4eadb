/*
 * Declares what the virtual queue management can show, which error dialog it can raise and the
 * data of the cancel-entitlement modal. The sealed classes keep every case in this file, so a when
 * over them is exhaustive. Cases that carry no data are singletons.
 */
package io.te2.qsmart.model

import com.renvodex.te2.core.model.Poi
import com.solleto.queueing.dto.QueueingPoi

/**
 * What the virtual queue management shows for a POI.
 */
sealed class VQManagementViewState

data class ActiveReservationState(
    val queueingPoi: QueueingPoi?,
    val poi: Poi?,
    val activeReservations: List<ActiveReservationUI>
) : VQManagementViewState()

object EmptyState : VQManagementViewState()

object ErrorState : VQManagementViewState()

object NoAvailableEntitlementState : VQManagementViewState()

object NotificationErrorState : VQManagementViewState()

object NotificationNoAddedTicketsErrorState : VQManagementViewState()

/**
 * One active reservation as the management dialog shows it.
 */
data class ActiveReservationUI(
    val id: String,
    val authCode: String,
    val enterTime: String,
    val guestCount: Int,
    val useByTime: String?,
    val isCancelable: Boolean,
    val isQueueingStateOnHold: Boolean,
    val isPremium: Boolean = false,
    /** The ride's name and image address. */
    val nameAndImageUrl: Pair<String, String>? = null
)

/**
 * cancelReservationRequest posts ErrorCanceling when the service refuses a cancellation.
 */
sealed class VQErrorDialog

object ErrorBooking : VQErrorDialog()

object ErrorCanceling : VQErrorDialog()

object ErrorClosed : VQErrorDialog()

enum class ReservationErrorCall {
    BEGIN_RESERVATION, CONFIRM_RESERVATION
}

/**
 * CancelEntitlementCallback hands this modal, with its ids, to dismissFastTrackModal.
 */
data class CancelEntitlementModal(
    val title: String,
    val error: String,
    val entitlementsIds: List<String>
)
