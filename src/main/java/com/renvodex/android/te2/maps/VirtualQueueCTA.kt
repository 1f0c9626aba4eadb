/*
 * Each subclass is one state of the virtual-queue button. The object states carry no data; the
 * others carry the POI id and whatever the button needs to show or act on.
 */
package com.renvodex.android.te2.maps

import com.renvodex.te2.core.model.ActivateSessionModalDTO

/**
 * The virtual-queue call to action a POI shows.
 */
sealed class VirtualQueueCTA {
    object SignIn : VirtualQueueCTA()
    object BuyNow : VirtualQueueCTA()
    data class ActiveReservation(val poiId: String, val enterTime: String, val useByTime: String, val isOnHOld: Boolean,
                                 val isUpSellCTAVisible: Boolean, val isCancellable: Boolean) : VirtualQueueCTA()
    data class ReserveNowStandard(val poiId: String) : VirtualQueueCTA()
    data class ReserveNowReplace(val poiId: String) : VirtualQueueCTA()
    data class ReserveNowActivate(val poiId: String, val activateSessionModalDTO: List<ActivateSessionModalDTO>) : VirtualQueueCTA()
}
