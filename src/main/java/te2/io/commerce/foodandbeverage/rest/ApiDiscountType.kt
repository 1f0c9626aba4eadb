/*
 * Reads a discount that a menu offers, and whether using it needs a line item chosen.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

class ApiDiscountType(@Json(name = "id") val id: String,
                      @Json(name = "displayName") val displayName: String?,
                      @Json(name = "requiresLineItemSelection") val requiresLineItemSelection: Boolean?)
