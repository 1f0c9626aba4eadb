/*
 * Body of a check-in request. Without an argument the zone is INSIDE_TAKE_OUT.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiCheckinOrder(
        @Json(name = "zone") val zone: String = "INSIDE_TAKE_OUT"
)
