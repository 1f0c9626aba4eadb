// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingGuestEventInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QueueingGuestEventInfoService(val config: QueueingConfig) {

    /** GET guest/event-info */
    suspend fun getAllEventInfo(sessionToken: String): QueueingGuestEventInfo = withContext(Dispatchers.IO) {
        QueueingHttp.get<QueueingGuestEventInfo>(config, "guest/event-info", QueueingGuestEventInfo::class.java, sessionToken)
            ?: throw IllegalStateException("empty event info")
    }
}
