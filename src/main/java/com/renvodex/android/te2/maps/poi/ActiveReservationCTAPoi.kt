package com.renvodex.android.te2.maps.poi

import com.solleto.queueing.dto.QueueingPoi

/**
 * The active reservation shown on a POI's call to action.
 */
data class ActiveReservationCTAPoi(
        val enterTime: String?,
        val useByTime: String?,
        val isQueueingStateOnHold: Boolean,
        val queueingPoi: QueueingPoi?,
        val isUpSellCTAVisible: Boolean,
        val isCancellable: Boolean
)
