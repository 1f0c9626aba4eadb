/*
 * Reads the problems the server reports for an order, and the reasons a line item can be removed.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

/**
 * removedReasons maps a removed line item id to why it was removed; discountErrors are why the
 * order's discounts could not be applied.
 */
class ApiOrderProblems(@Json(name = "removedReasons") val removedReasons: Map<String, ApiRemovedLineItemReason>?,
                       @Json(name = "discountErrors") val discountErrors: List<ApiOrderDiscountError>? = null)

/**
 * A reason string that matches none of these values cannot be read into this enum.
 */
enum class ApiRemovedLineItemReason {
    INVALID_DISCOUNT, INVALID_DISCOUNT_CODE, INVALID_DISCOUNT_REQUIREMENT, INVALID_DISCOUNT_LINE_ITEM,
    UNAVAILABLE
}
