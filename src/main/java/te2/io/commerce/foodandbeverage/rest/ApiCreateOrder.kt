/*
 * Holds the fields an order is created from, converted to and from JSON by
 * ApiCreateOrderJsonAdapter; only placeId and source are non-null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiCreateOrder(@Json(name = "placeId") val placeId: String,
                     @Json(name = "products") val products: List<ApiProduct>?,
                     @Json(name = "source") val source: String,
                     @Json(name = "specialInstructions") val specialInstructions: String?,
                     @Json(name = "zone") val zone: String?,
                     @Json(name = "discounts") val discounts: List<ApiDiscount>?,
                     @Json(name = "bundles") val bundles: List<ApiBundleRequest>?
) {
    /**
     * Each flag compares source case-sensitively once, on first access, and caches the result.
     */
    val isSourceMobile by lazy { "MOBILE" == source }
    val isSourceWeb by lazy { "WEB" == source }
}
