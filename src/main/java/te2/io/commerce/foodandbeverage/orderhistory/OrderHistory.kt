/*
 * Holds one past or current order for the history screens, with its status cut down to three
 * values that decide which header the order falls under.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import java.util.Date

/**
 * One order of the guest's history, as the history screens and the home card show it.
 */
data class OrderHistory(
    val orderId: String,
    val orderNumber: String?,
    val priceAmount: Double?,
    val currency: String?,
    val date: Date?,
    val status: OrderStatus,
    val menuLocation: String,
    val poiId: String,
    val prepTime: Date?
) {
    enum class OrderStatus {
        COMPLETED, CHECKED_IN, PENDING
    }
}
