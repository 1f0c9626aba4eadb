/*
 * Reads a discount applied to an order or a line item, with its display name and amount.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

/**
 * type is the one field that is never null.
 */
class ApiDiscountResponse(@Json(name = "id") val id: String?,
                          @Json(name = "lineItemId") val lineItemId: String?,
                          @Json(name = "type") val type: String,
                          @Json(name = "displayName") val displayName: String?,
                          @Json(name = "displayAmount") val displayAmount: String?,
                          @Json(name = "lineItems") val lineItems: List<String>?)
