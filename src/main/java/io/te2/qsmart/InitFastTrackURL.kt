/*
 * Launches a fire-and-forget coroutine in a new IO scope that caches the current venue's site info
 * in QSmartModule.virtualQueueSiteInfo; the function returns at once, so callers cannot await the
 * cache.
 */
package io.te2.qsmart

import android.util.Log
import com.solleto.queueing.QueueingGuestService
import com.solleto.queueing.dto.QueueingSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun fastTrackUrlInit() {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val session: QueueingSession = QSmartModule.getQueueingSession(QSmartModule.venueId)
            val customerToken = session.token
            var queueingGuestService = QueueingGuestService(QSmartModule.getQueueingConfig(QSmartModule.venueId))
            val siteInfo = queueingGuestService.getSiteInfo()
            QSmartModule.virtualQueueSiteInfo[QSmartModule.venueId] = siteInfo


        } catch (e: Exception) {
            // Failures are only logged, so any earlier entry for the venue stays in place.
            Log.d("QSmartModule", e.toString())
        }
    }
}
