/*
 * Holds a parsed ordering-window response and answers three lookups on it: the window for an order
 * operation, the windows for that operation that run today, and how pickup zones should be
 * presented. Both window lookups compare orderOperation with key.toString() exactly. When a key is
 * missing from the JSON, ready falls back to false and placeTimeOffsetMilliseconds to 0, but an
 * explicit JSON null leaves them null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.renvodex.te2.core.util.DateUtil
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale
import java.util.TimeZone
import te2.io.commerce.foodandbeverage.model.DropOffZonesConfigurationType
import te2.io.commerce.foodandbeverage.model.MultipleDropOffZones
import te2.io.commerce.foodandbeverage.model.NoDropOffZones
import te2.io.commerce.foodandbeverage.model.SingleDropOffZoneNoLocationRequired
import te2.io.commerce.foodandbeverage.model.SingleDropOffZoneWithLocationRequired

@JsonClass(generateAdapter = true)
class ApiOrderWindowResponse(
        @Json(name = "ready") val ready: Boolean? = false,
        @Json(name = "orderingWindows") val orderingWindows: List<ApiOrderingWindows>?,
        @Json(name = "allOrderingWindows") val allOrderingWindows: List<ApiOrderingWindows>?,
        @Json(name = "placeTimeWithOffsetApplied") val placeTimeWithOffsetApplied: String?,
        @Json(name = "placeTimeOffsetMilliseconds") val placeTimeOffsetMilliseconds: Long? = 0L,
        @Json(name = "pickupZones") val pickupZones: List<PickupZones>?
) {
    /**
     * Returns the first match in list order; a null orderingWindows or no match gives null.
     */
    fun getOnCreateOrderWindow(key: OrderWindowKey): ApiOrderingWindows? {
        orderingWindows?.forEach {
            if (it.orderOperation == key.toString()) return it
        }
        return null
    }

    fun getTodayOrderWindow(key: OrderWindowKey, timeZone: TimeZone): List<ApiOrderingWindows> {
        // Uppercasing with Locale.ROOT keeps the result the same whatever the device's language
        // is; matching against days is exact.
        val today = DateUtil.getTodayDayOfWeek(timeZone).toUpperCase(Locale.ROOT)
        // A window with null days never matches, and a null list yields an empty list, not null.
        return allOrderingWindows?.filter {
            it.orderOperation == key.toString() && it.days?.contains(today) == true
        } ?: listOf()
    }

    fun getDropOffZonesConfigurationType(): DropOffZonesConfigurationType {
        val zones = pickupZones
        // The empty check comes first so first() cannot throw; e.g. one zone with requiresEntry
        // true falls to the third branch, and two or more zones give MultipleDropOffZones.
        return when {
            zones.isNullOrEmpty() -> NoDropOffZones
            zones.size == 1 && !zones.first().requiresEntry -> SingleDropOffZoneNoLocationRequired
            zones.size == 1 && zones.first().requiresEntry -> SingleDropOffZoneWithLocationRequired
            else -> MultipleDropOffZones
        }
    }
}
