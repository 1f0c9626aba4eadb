/*
 * Reads one bundle line of an order from JSON, with the line item ids of the products it holds.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * quantity falls back to 0 when the key is absent. lineItems is the list that belongsToABundle
 * searches for a product's lineItemId.
 */
@JsonClass(generateAdapter = true)
class ApiBundle(
        @Json(name = "bundleId") val bundleId: String?,
        @Json(name = "bundleLineItemId") val bundleLineItemId: String?,
        @Json(name = "price") val price: Double?,
        @Json(name = "displayPrice") val displayPrice: String?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "quantity") val quantity: Int = 0,
        @Json(name = "images") val images: List<ApiImage>?,
        @Json(name = "lineItems") val lineItems: MutableList<String>
)
