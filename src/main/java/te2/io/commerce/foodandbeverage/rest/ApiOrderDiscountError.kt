/*
 * Reads why a discount failed, with its type, name and error code. numLineItemsRequired arrives as
 * a string, not a number.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiOrderDiscountError(
        @Json(name = "type") val type: String?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "numLineItemsRequired") val numLineItemsRequired: String?,
        @Json(name = "errorCode") val errorCode: String?
)
