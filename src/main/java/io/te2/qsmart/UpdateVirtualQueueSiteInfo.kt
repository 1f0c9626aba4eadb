/*
 * Refreshes the cached venue and the virtual-queue site info for QSmartModule.venueId, storing the
 * site info in QSmartModule.virtualQueueSiteInfo; any exception is logged and swallowed.
 */
package io.te2.qsmart

import android.util.Log

import com.solleto.queueing.QueueingGuestService

internal suspend fun loadVirtualQueueSiteInfo() {
    try {
        // A failed or null venue fetch keeps the current venue, and a fetched venue replaces it
        // only when its id differs.
        runCatching { QSmartModule.dataRetriever?.fetchVenue() }.getOrNull()?.takeIf { it.id != QSmartModule.venue?.id }?.let { QSmartModule.venue = it }
        val sessionToken =
            QSmartModule.getQueueingSession(QSmartModule.venueId).token
        val queueingGuestService =
            QueueingGuestService(QSmartModule.getQueueingConfig(QSmartModule.venueId))
        val siteInfo = queueingGuestService.getSiteInfo()
        QSmartModule.virtualQueueSiteInfo.put(QSmartModule.venueId, siteInfo)
    } catch (ex: Exception) {
        Log.d("QSmartModule", ex.toString())
    }
}
