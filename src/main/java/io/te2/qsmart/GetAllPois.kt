/*
 * Refreshes the cached points of interest in QSmartModule.localQueueingPoiInfo from the guest
 * service helper and returns that cache on the IO dispatcher.
 */
package io.te2.qsmart

import com.solleto.queueing.QueueingGuestServiceHelper
import com.solleto.queueing.dto.QueueingException
import com.solleto.queueing.dto.QueueingPoiInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchAllPois(venueId: String?): QueueingPoiInfo? = withContext(Dispatchers.IO) {
    try {
        val session = QSmartModule.getQueueingSession(venueId)
        val customerToken = session.token
        val queueingGuestServiceHelper = QueueingGuestServiceHelper(
            QSmartModule.getQueueingConfig(venueId)
        )
        // Only the first component of the result is kept, and the cache is overwritten only when
        // this call succeeds.
        QSmartModule.localQueueingPoiInfo = queueingGuestServiceHelper.getAllPoisWithAddOns().first
        QSmartModule.localQueueingPoiInfo
    } catch (e: QueueingException) {
        // On failure, the value last stored in the cache is returned unchanged.
        QSmartModule.localQueueingPoiInfo
    } catch (e: Exception) {
        QSmartModule.localQueueingPoiInfo
    }
}
