/*
 * Reads one product that a bundle group offers, with its modifier groups and its upsell price.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON productId is read into id, which must be present. defaultModifiers is a list of
 * strings.
 */
@JsonClass(generateAdapter = true)
class ApiProductBundles(
        @Json(name = "productId") val id: String,
        @Json(name = "content") val content: ApiProductContent?,
        @Json(name = "defaultModifiers") val defaultModifiers: List<String>?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "images") val images: List<ApiImage>?,
        @Json(name = "modifierGroups") val modifierGroups: List<ApiProductModifierGroups>?,
        @Json(name = "upsellPrice") val upsellPrice: Double?,
        @Json(name = "currency") val currency: String?,
        @Json(name = "displayUpsellPrice") val displayUpsellPrice: String?
)
