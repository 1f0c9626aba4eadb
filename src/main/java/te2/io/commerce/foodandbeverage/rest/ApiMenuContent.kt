/*
 * Reads a menu's price disclaimer and phone number, either of which may be missing.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiMenuContent(
        @Json(name = "priceDisclaimer") val priceDisclaimer: String?,
        @Json(name = "phoneNumber") val phoneNumber: String?
)
