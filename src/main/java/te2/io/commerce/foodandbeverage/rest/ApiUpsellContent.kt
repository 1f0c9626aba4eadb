/*
 * Moshi-bound upsell texts: a header, action and sub text, each null when the JSON omits it.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiUpsellContent(
        @Json(name = "headerText") val headerText: String?,
        @Json(name = "actionText") val actionText: String?,
        @Json(name = "subText") val subText: String?
)
