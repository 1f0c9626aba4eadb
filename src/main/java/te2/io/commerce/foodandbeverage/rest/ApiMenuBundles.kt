/*
 * Reads a bundle offered on a menu, with its price, product groups and images.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * id and displayName must be present. maxQuantity is 0 when absent, and the other missing fields
 * become null.
 */
@JsonClass(generateAdapter = true)
class ApiMenuBundles(
        @Json(name = "id") val id: String,
        @Json(name = "displayName") val displayName: String,
        @Json(name = "content") val content: ApiProductContent?,
        @Json(name = "price") val price: Double?,
        @Json(name = "currency") val currency: String?,
        @Json(name = "displayPrice") val displayPrice: String?,
        @Json(name = "productGroups") val productGroups: List<ApiBundleProductGroup>?,
        @Json(name = "images") val images: List<ApiImage>?,
        @Json(name = "maxQuantity") val maxQuantity: Int? = 0
)
