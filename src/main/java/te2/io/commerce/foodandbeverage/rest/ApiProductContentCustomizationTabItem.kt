/*
 * Reads one item of a customization tab: its id, type and section, each of which may be missing.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiProductContentCustomizationTabItem(
        @Json(name = "id") val id: String?,
        @Json(name = "type") val type: String?,
        @Json(name = "section") val section: String?
)
