/*
 * Moshi-bound upsell payload: optional text content, images and products, each of which may be
 * absent.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiUpsell(
        @Json(name = "content") val content: ApiUpsellContent?,
        @Json(name = "images") val images: List<ApiImage>?,
        @Json(name = "products") val products: List<ApiProduct>?
)
