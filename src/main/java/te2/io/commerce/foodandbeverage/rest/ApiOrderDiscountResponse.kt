/*
 * Reads the discounts offered for an order and the errors found for it.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

class ApiOrderDiscountResponse(@Json(name = "discounts") val discounts: List<ApiOrderDiscount>?,
                               @Json(name = "errors") val errors: List<ApiOrderDiscountError>?)
