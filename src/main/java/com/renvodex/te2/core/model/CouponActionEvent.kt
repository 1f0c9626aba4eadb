/*
 * Tracker event for a coupon viewed or redeemed at a venue, serialised by a Moshi-generated
 * adapter; id defaults to a fresh random UUID per instance.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
class CouponActionEvent(
    appId: String, appUserId: String, version: String,
    val venueId: String,
    val action: Action,
    val id: String = UUID.randomUUID().toString(),
    val eventType: String = EVENT_TYPE) : TrackerEvent(appId, appUserId, version) {

    enum class Action {
        Viewed,
        Redeemed
    }

    companion object {
        const val EVENT_TYPE = "coupon"
    }
}
