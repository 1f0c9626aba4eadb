/*
 * Reads one product group of a menu bundle: its id, its name, the products offered, and a max that
 * is 0 when absent.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiBundleProductGroup(
        @Json(name = "id") val id: String,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "max") val max: Int? = 0,
        @Json(name = "products") val products: List<ApiProductBundles>?
)
