/*
 * Confirms a reservation on the IO dispatcher: it gets the venue's queueing session for a customer
 * token, builds a reservation service from the venue's config and passes the confirmation code and
 * guest count through.
 */
package io.te2.qsmart

import com.solleto.queueing.QueueingReservationService
import com.solleto.queueing.dto.QueueingReservationInfo
import com.solleto.queueing.dto.QueueingSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchConfirmReservation(
    venueId: String?,
    confirmationCode: String?,
    guestCount: Int,
): QueueingReservationInfo? = withContext(Dispatchers.IO) {
    try {
        val session: QueueingSession = QSmartModule.getQueueingSession(venueId)
        val customerToken: String = session.token

        val queueingReservationService = QueueingReservationService(
            QSmartModule.getQueueingConfig(
                venueId
            )
        )

        queueingReservationService.confirmReservation(customerToken, confirmationCode, guestCount)

    } catch (e: Exception) {
        // Any exception, from the session, the config or the confirmation itself, gives the same
        // null, so callers cannot tell these failures apart.
        null
    }
}
