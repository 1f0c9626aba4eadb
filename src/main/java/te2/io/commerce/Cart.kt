package te2.io.commerce

import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse

/**
 * The guest's current order: the server's latest answer for it.
 */
object Cart {
    private var response: ApiCreateOrderResponse? = null
    private var isThemePark = false

    val orderResponse: ApiCreateOrderResponse? get() = response

    /** The server's id of the current order; null until an order is created. */
    val orderId: String? get() = response?.orderId

    fun setOrderResponse(orderResponse: ApiCreateOrderResponse?) {
        response = orderResponse
    }

    fun setThemePark(themePark: Boolean) {
        isThemePark = themePark
    }

    fun clear() {
        response = null
    }
}
