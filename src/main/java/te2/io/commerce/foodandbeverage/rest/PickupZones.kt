/*
 * Moshi-bound pickup zone: the id, label and entry flag are required, while the entry prompt and
 * the input rule may be absent.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PickupZones(
        @Json(name = "pickupZoneId") val pickupZoneId: String,
        @Json(name = "label") val label: String,
        @Json(name = "entryPrompt") val entryPrompt: String?,
        @Json(name = "requiresEntry") val requiresEntry: Boolean,
        @Json(name = "rule") val rule: PickupZonesRule?
)
