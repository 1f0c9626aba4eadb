/*
 * Reads when an order operation is open: on which days, and from a begin time to an end time, both
 * given as strings.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiOrderingWindows(
        @Json(name = "orderOperation") val orderOperation: String?,
        @Json(name = "days") val days: List<String>?,
        @Json(name = "begins") val begins: String?,
        @Json(name = "ends") val ends: String?
)
