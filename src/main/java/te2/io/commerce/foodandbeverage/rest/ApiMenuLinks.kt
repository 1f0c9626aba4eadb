/*
 * Reads a menu link as a ref string and its type.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiMenuLinks(
        @Json(name = "ref") val ref: String?,
        @Json(name = "type") val type: String?
)
