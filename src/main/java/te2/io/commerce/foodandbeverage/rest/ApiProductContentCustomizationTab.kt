/*
 * Reads one customization tab of a product: its title and the items listed under it.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiProductContentCustomizationTab(
        @Json(name = "title") val title: String?,
        @Json(name = "items") val items: List<ApiProductContentCustomizationTabItem>?
)
