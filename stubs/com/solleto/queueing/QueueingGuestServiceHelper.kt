// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingAddOnInfo
import com.solleto.queueing.dto.QueueingAddOnPriceInfo
import com.solleto.queueing.dto.QueueingBuyItem
import com.solleto.queueing.dto.QueueingEntitlement
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** POI / add-on look-ups that combine several server answers. */
class QueueingGuestServiceHelper(val config: QueueingConfig) {
    private val guestService = QueueingGuestService(config)

    suspend fun getAllPoisWithAddOns(): Pair<QueueingPoiInfo, QueueingAddOnInfo> =
        guestService.getAllPois() to guestService.getAllAddons()

    suspend fun getPoiAndAddOnsWithId(poiId: String?): Pair<QueueingPoiInfo, QueueingAddOnInfo> =
        guestService.getPoiWithId(poiId) to guestService.getPoiAddons(poiId)

    /** The items plus every add-on they depend on (transitively) that the session does not own yet. */
    fun getBuyItemDependencies(
        buyItemList: List<QueueingBuyItem>?,
        addonIdMap: Map<String, QueueingAddOn>,
        activeSession: QueueingActiveSession?
    ): List<QueueingBuyItem> {
        val owned = activeSession?.addonIds.orEmpty()
        val result = buyItemList.orEmpty().toMutableList()
        var index = 0
        while (index < result.size) {
            val item = result[index++]
            addonIdMap[item.addonId]?.dependencies.orEmpty()
                .filter { dependency -> dependency !in owned && result.none { it.addonId == dependency } }
                .forEach { result.add(QueueingBuyItem(it, item.quantity)) }
        }
        return result
    }

    suspend fun hasPoiAddon(activeSession: QueueingActiveSession?, poi: QueueingPoi?): Boolean {
        if (activeSession == null || poi == null) return false
        return activeSession.ownsAddonFor(poi.id, guestService.getAllAddons().addonIdMap)
    }

    /** Add-ons for the POI that the session does not own yet. */
    fun getUpsellAddons(
        activeSession: QueueingActiveSession?,
        poi: QueueingPoi?,
        allAddonsMap: Map<String, QueueingAddOn>
    ): List<QueueingAddOn> {
        if (poi == null) return emptyList()
        val owned = activeSession?.addonIds.orEmpty()
        return allAddonsMap.values.filter { poi.id in it.poiIds && it.id !in owned }
    }

    /** Add-ons not owned yet that apply to the whole venue or to one of its known POIs. */
    fun getAddonsForPurchase(
        activeSession: QueueingActiveSession?,
        allAddonsMap: Map<String, QueueingAddOn>?,
        allPoiMap: Map<String, QueueingPoi>?
    ): List<QueueingAddOn> {
        val owned = activeSession?.addonIds.orEmpty()
        return allAddonsMap.orEmpty().values.filter { addon ->
            addon.id !in owned && !addon.isDisabled &&
                (addon.poiIds.isEmpty() || addon.poiIds.any { allPoiMap.orEmpty().containsKey(it) })
        }
    }

    /** POST addons/price {"addonId", "ownedAddonIds"}: the price of the add-on given those owned. */
    suspend fun getAddOnPrice(addon: QueueingAddOn?, ownedAddons: List<String>?): QueueingAddOnPriceInfo? {
        if (addon == null) return null
        return withContext(Dispatchers.IO) {
            QueueingHttp.post<QueueingAddOnPriceInfo>(
                config, "addons/price",
                mapOf("addonId" to addon.id, "ownedAddonIds" to ownedAddons.orEmpty()),
                QueueingAddOnPriceInfo::class.java
            )
        }
    }

    /** The entitlements that can be used on the POI. */
    fun getPoiEntitlements(entitlements: List<QueueingEntitlement>?, poi: QueueingPoi): List<QueueingEntitlement> =
        entitlements.orEmpty().filter { poi.id in it.poiIds }
}
