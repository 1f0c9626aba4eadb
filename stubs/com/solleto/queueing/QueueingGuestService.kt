// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingAddOnInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.solleto.queueing.dto.QueueingSession
import com.solleto.queueing.dto.QueueingSiteInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Site, session, POI and add-on reads from the queueing server. */
class QueueingGuestService(val config: QueueingConfig) {

    /** GET site */
    suspend fun getSiteInfo(): QueueingSiteInfo = withContext(Dispatchers.IO) {
        QueueingHttp.get<QueueingSiteInfo>(config, "site", QueueingSiteInfo::class.java)
            ?: throw IllegalStateException("empty site info")
    }

    /** POST session {"accessToken"}: the guest's queueing session for a signed-in account. */
    suspend fun createSession(accessToken: String): QueueingSession = withContext(Dispatchers.IO) {
        val session = QueueingHttp.post<QueueingSession>(config, "session", mapOf("accessToken" to accessToken), QueueingSession::class.java)
            ?: throw IllegalStateException("empty session")
        QueueingHttp.sessionTokens[config.baseUrl] = session.token
        session
    }

    /** GET addons */
    suspend fun getAllAddons(): QueueingAddOnInfo = withContext(Dispatchers.IO) {
        toAddOnInfo(QueueingHttp.get<AddOnList>(config, "addons", AddOnList::class.java)?.addons.orEmpty())
    }

    /** GET pois/{id} */
    suspend fun getPoiWithId(poiId: String?): QueueingPoiInfo = withContext(Dispatchers.IO) {
        val poi = QueueingHttp.get<QueueingPoi>(config, "pois/" + poiId.orEmpty(), QueueingPoi::class.java)
        toPoiInfo(listOfNotNull(poi))
    }

    /** GET pois */
    internal suspend fun getAllPois(): QueueingPoiInfo = withContext(Dispatchers.IO) {
        toPoiInfo(QueueingHttp.get<PoiList>(config, "pois", PoiList::class.java)?.pois.orEmpty())
    }

    /** GET pois/{id}/addons */
    internal suspend fun getPoiAddons(poiId: String?): QueueingAddOnInfo = withContext(Dispatchers.IO) {
        toAddOnInfo(QueueingHttp.get<AddOnList>(config, "pois/" + poiId.orEmpty() + "/addons", AddOnList::class.java)?.addons.orEmpty())
    }

    internal companion object {
        fun toPoiInfo(pois: List<QueueingPoi>) =
            QueueingPoiInfo(pois, pois.associateBy { it.id }, pois.associateBy { it.te2PoiId })

        fun toAddOnInfo(addons: List<QueueingAddOn>) =
            QueueingAddOnInfo(addons, addons.associateBy { it.id })
    }
}
