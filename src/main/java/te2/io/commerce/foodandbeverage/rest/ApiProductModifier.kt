/*
 * Reads one option of a modifier group, with its price, limits and content, and says whether it is
 * required.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * images is a single image, not a list as in the other classes. With min null or 0, isRequired
 * gives false; with min 1 it gives true.
 */
@JsonClass(generateAdapter = true)
class ApiProductModifier(
        @Json(name = "id") val id: String?,
        @Json(name = "action") val action: String?,
        @Json(name = "content") val content: ApiProductModifierContent?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "images") val images: ApiImage?,
        @Json(name = "min") val min: Int?,
        @Json(name = "max") val max: Int?,
        @Json(name = "price") val price: Double?,
        @Json(name = "currency") val currency: String?,
        @Json(name = "displayPrice") val displayPrice: String?,
        @Json(name = "scheduleId") val scheduleId: String?
)

/**
 * A modifier is required when at least one of it must be chosen.
 */
fun ApiProductModifier.isRequired(): Boolean = (min ?: 0) > 0
