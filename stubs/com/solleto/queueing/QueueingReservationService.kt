// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingReservationInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QueueingReservationService(val config: QueueingConfig) {

    /** POST reservations {"poiId", "guestCount"}: a pending reservation with its confirmation code. */
    suspend fun beginReservation(sessionToken: String, poiId: String?, guestCount: Int): QueueingReservationInfo =
        reservationCall("reservations", mapOf("poiId" to poiId, "guestCount" to guestCount), sessionToken)

    /** POST reservations/confirm {"confirmationCode", "guestCount"} */
    suspend fun confirmReservation(sessionToken: String, confirmationCode: String?, guestCount: Int): QueueingReservationInfo =
        reservationCall("reservations/confirm", mapOf("confirmationCode" to confirmationCode, "guestCount" to guestCount), sessionToken)

    /** POST reservations/{id}/cancel */
    suspend fun cancelReservation(sessionToken: String, reservationId: String?) {
        withContext(Dispatchers.IO) {
            QueueingHttp.post<Unit>(config, "reservations/" + reservationId.orEmpty() + "/cancel", emptyMap<String, Any>(), null, sessionToken)
        }
    }

    /** POST reservations/viewed {"reservationIds"} */
    suspend fun viewReservations(sessionToken: String, reservationIds: List<String>?) {
        withContext(Dispatchers.IO) {
            QueueingHttp.post<Unit>(config, "reservations/viewed", mapOf("reservationIds" to reservationIds.orEmpty()), null, sessionToken)
        }
    }

    private suspend fun reservationCall(path: String, body: Map<String, Any?>, sessionToken: String) = withContext(Dispatchers.IO) {
        QueueingHttp.post<QueueingReservationInfo>(config, path, body, QueueingReservationInfo::class.java, sessionToken)
            ?: throw IllegalStateException("empty reservation")
    }
}
