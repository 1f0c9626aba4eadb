/*
 * Fetches every add-on from the venue's guest service on the IO dispatcher, returning null after a
 * debug log entry if anything throws.
 */
package io.te2.qsmart

import android.util.Log
import com.solleto.queueing.QueueingGuestService
import com.solleto.queueing.dto.QueueingAddOnInfo
import com.solleto.queueing.dto.QueueingSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchAllAddons(venueId: String?): QueueingAddOnInfo? = withContext(Dispatchers.IO) {
    try {
        // The session is requested before the service is built, so failing to get a session also
        // ends in null.
        val session: QueueingSession = QSmartModule.getQueueingSession(venueId)
        val customerToken = session.token
        val queueingGuestService = QueueingGuestService(QSmartModule.getQueueingConfig(venueId))

        queueingGuestService.getAllAddons()

    } catch (e: Exception) {
        Log.d("QSmartModule", "getAllAddons: error", e)
        null
    }
}
