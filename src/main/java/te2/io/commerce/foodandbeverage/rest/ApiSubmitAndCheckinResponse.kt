/*
 * Reads the server's answer to a submit-and-check-in call: the order's status, its totals as
 * amounts and as display strings, products, upsell, zone, problems and estimated prep time.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Only orderId is required, and a missing one makes the read fail. Moshi has no built-in adapter
 * for java.util.Date, so estimatedPrepTime can only be read through an adapter added to the Moshi
 * instance. orderProblems carries the removed line items and the discount errors.
 */
@JsonClass(generateAdapter = true)
class ApiSubmitAndCheckinResponse(
        @Json(name = "orderId") val orderId: String,
        @Json(name = "currency") val currency: String?,
        @Json(name = "checkinLink") val checkinLink: String?,
        @Json(name = "orderStatus") val orderStatus: String?,
        @Json(name = "orderSubtotal") val orderSubtotal: Double?,
        @Json(name = "displayOrderSubtotal") val displayOrderSubtotal: String?,
        @Json(name = "orderTax") val orderTax: Double?,
        @Json(name = "displayOrderTax") val displayOrderTax: String?,
        @Json(name = "orderTotal") val orderTotal: Double?,
        @Json(name = "displayOrderTotal") val displayOrderTotal: String?,
        @Json(name = "products") val products: List<ApiProduct>?,
        @Json(name = "source") val source: String?,
        @Json(name = "specialInstructions") val specialInstructions: String?,
        @Json(name = "upsell") val upsell: ApiUpsell?,
        @Json(name = "customerName") val customerName: String?,
        @Json(name = "zone") val zone: String?,
        @Json(name = "externalOrderId") val externalOrderId: String?,
        @Json(name = "orderProblems") val orderProblems: ApiOrderProblems?,
        @Json(name = "posOrderId") val posOrderId: String?,
        @Json(name = "token") val token: String?,
        @Json(name = "estimatedPrepTime") val estimatedPrepTime: Date?
)
