// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/** Keeps each server's add-ons and the guest's session token between calls. */
class QueueingClient {
    private val addonCache = ConcurrentHashMap<String, Map<String, QueueingAddOn>>()

    /** Starts afresh: forgets cached add-ons and session tokens (used at start and sign-out). */
    fun createManager() {
        addonCache.clear()
        QueueingHttp.sessionTokens.clear()
    }

    suspend fun getAllAddons(config: QueueingConfig): Map<String, QueueingAddOn> =
        addonCache[config.baseUrl] ?: QueueingGuestService(config).getAllAddons().addonIdMap.also {
            addonCache[config.baseUrl] = it
        }

    suspend fun getAddonForId(config: QueueingConfig, addonId: String?): QueueingAddOn? =
        getAllAddons(config)[addonId]

    /** GET session with the last session token: the activated session, or null when there is none. */
    suspend fun getActiveSession(config: QueueingConfig): QueueingActiveSession? {
        val token = QueueingHttp.sessionTokens[config.baseUrl] ?: return null
        return withContext(Dispatchers.IO) {
            QueueingHttp.get<QueueingActiveSession>(config, "session", QueueingActiveSession::class.java, token)
        }
    }
}
