package te2.io.commerce.foodandbeverage.model

import te2.io.commerce.foodandbeverage.rest.ApiDiscountResponse
import te2.io.commerce.foodandbeverage.rest.ApiOrderDiscount
import te2.io.commerce.foodandbeverage.rest.ApiOrderProblems

/**
 * A discount a pass was offered for the order, with the guest's choice of it and, for a
 * discount applied to one item, of that line item.
 */
class OrderDiscountWrapper(
    val apiOrderDiscount: ApiOrderDiscount?,
    val apiOrderProblem: ApiOrderProblems?,
    var isSelected: Boolean = false,
    var selectedLineItem: String? = null,
    var selectedProductId: String? = null
)

/**
 * The result of updating the order with discounts: the applied discounts and the new totals.
 */
class OrderSuccessStatus(
    val isSuccessful: Boolean,
    val discountsApplied: List<ApiDiscountResponse>? = null,
    val orderSubtotalDisplay: String? = null,
    val taxesDisplay: String? = null,
    val displayOrderTotal: String? = null
)
