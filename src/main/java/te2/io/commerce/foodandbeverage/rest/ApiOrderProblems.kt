package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

/**
 * removedReasons maps a removed line item id to why it was removed.
 */
class ApiOrderProblems(@Json(name = "removedReasons") val removedReasons: Map<String, ApiRemovedLineItemReason>?)

enum class ApiRemovedLineItemReason {
    INVALID_DISCOUNT, INVALID_DISCOUNT_CODE, INVALID_DISCOUNT_REQUIREMENT, INVALID_DISCOUNT_LINE_ITEM,
    UNAVAILABLE
}
