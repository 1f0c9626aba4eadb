/*
 * Bundles a guest event with its optional point-of-interest and add-on info so they travel as one
 * value.
 */
package io.te2.qsmart.model

import com.solleto.queueing.dto.QueueingAddOnInfo
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoiInfo

data class WrapperReservationPoiInfoAddons(
    val guestEventInfo: QueueingGuestEventInfo,
    val queueingPoiInfo: QueueingPoiInfo?,
    val queueingAddOnInfo: QueueingAddOnInfo?
)
