/*
 * Reads a product line of an order, and tells whether one of the order's bundles holds it.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * quantity is 0 when absent. modifiers arrive as raw string-keyed maps rather than typed objects,
 * so each value must be cast when read.
 */
@JsonClass(generateAdapter = true)
class ApiProduct(
        @Json(name = "lineItemId") val lineItemId: String?,
        @Json(name = "productId") val productId: String?,
        @Json(name = "quantity") val quantity: Int = 0,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "displayPrice") val displayPrice: String?,
        @Json(name = "price") val price: Double?,
        @Json(name = "modifiers") val modifiers: MutableList<Map<String, Any>>?,
        @Json(name = "specialInstructions") val specialInstructions: String?,
        @Json(name = "images") val images: List<ApiImage>?
)

/**
 * True when one of the order's bundles lists this product's line item.
 */
fun ApiProduct.belongsToABundle(bundles: List<ApiBundle>?): Boolean =
    bundles.orEmpty().any { bundle -> bundle.lineItems.contains(lineItemId) }
