package io.te2.qsmart.model

import com.solleto.queueing.dto.QueueingPoi
import com.renvodex.te2.core.model.Poi

/**
 * A VQManagementViewState variant with optional queue and POI data; confirmationCode is its only
 * mutable property.
 */
data class NoReservationState(
    val queueingPoi: QueueingPoi?,
    val poi: Poi?,
    var confirmationCode: String,
    val maxCount: Int,
    val estimatedReadyTime: String
): VQManagementViewState()
