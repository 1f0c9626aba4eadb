/*
 * Moshi-mapped wind reading whose two speed values may be null but whose direction string is
 * required.
 */
package te2.io.home.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Wind(
    @Json(name = "mph") val mph: Float?,
    @Json(name = "kph") val kph: Float?,
    @Json(name = "direction") val direction: String
)
