/*
 * Request body naming a bundle, its bundle line item and the line items put in it. Only lineItems
 * may be null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiBundleRequest(
        @Json(name = "bundleId") val bundleId: String,
        @Json(name = "bundleLineItemId") val bundleLineItemId: String,
        @Json(name = "lineItems") val lineItems: List<String>?
)
