/*
 * Reads a discount offered for an order, with its percent, application type and the line items it
 * may apply to. Every field may be null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiOrderDiscount(
        @Json(name = "id") val id: String?,
        @Json(name = "type") val type: String?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "percent") val percent: Double?,
        @Json(name = "applicationType") val applicationType: String?,
        @Json(name = "lineItemOptions") val lineItemOptions: List<ApiOrderDiscountLineItemOptions>?
)
