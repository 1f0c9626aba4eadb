/*
 * Holds an order record read from JSON. orderId is the only non-null field, so every other value
 * may be null, including amounts, dates and nested objects. Amounts come both as Double and as
 * preformatted display strings.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * The three Date fields need a Date adapter registered on the Moshi instance, since Moshi has no
 * built-in one for java.util.Date. Element types differ from ApiCreateOrder: bundles here are
 * ApiBundle and discounts are ApiDiscountResponse.
 */
@JsonClass(generateAdapter = true)
class ApiCreateOrderResponse(@Json(name = "checkinLink") val checkinLink: String?,
                             @Json(name = "currency") val currency: String?,
                             @Json(name = "customerEmail") val customerEmail: String?,
                             @Json(name = "orderId") val orderId: String,
                             @Json(name = "orderStatus") val orderStatus: String?,
                             @Json(name = "orderSubtotal") val orderSubtotal: Double?,
                             @Json(name = "displayOrderSubtotal") val displayOrderSubtotal: String?,
                             @Json(name = "orderTax") val orderTax: Double?,
                             @Json(name = "displayOrderTax") val displayOrderTax: String?,
                             @Json(name = "orderTotal") val orderTotal: Double?,
                             @Json(name = "displayOrderTotal") val displayOrderTotal: String?,
                             @Json(name = "placeId") val placeId: String?,
                             @Json(name = "products") val products: List<ApiProduct>?,
                             @Json(name = "bundles") val bundles: List<ApiBundle>?,
                             @Json(name = "source") val source: String?,
                             @Json(name = "specialInstructions") val specialInstructions: String?,
                             @Json(name = "upsell") val upsell: ApiUpsell?,
                             @Json(name = "customerName") val customerName: String?,
                             @Json(name = "zone") val zone: String?,
                             @Json(name = "externalOrderId") val externalOrderId: String?,
                             @Json(name = "orderProblems") val orderProblems: ApiOrderProblems?,
                             @Json(name = "posOrderId") val posOrderId: String?,
                             @Json(name = "discounts") val discounts: List<ApiDiscountResponse>?,
                             @Json(name = "created") val created: Date?,
                             @Json(name = "lastUpdated") val lastUpdated: Date?,
                             @Json(name = "estimatedPrepTime") val estimatedPrepTime: Date?,
                             @Json(name = "cardBrand") val cardBrand: String?,
                             @Json(name = "cardLast4") val cardLast4: String?,
                             @Json(name = "placeName") val placeName: String?
) {
    // orderStatus is kept as a String, so a status outside these three names still parses; turning
    // it into this enum needs an explicit conversion such as valueOf, which throws for unknown
    // names.
    enum class OrderStatus {
        RELEASED, SUBMITTED, READY
    }

    // Unlike ApiCreateOrder, source may be null here, and a null source makes both flags false;
    // each flag is computed once, on first access.
    val isSourceMobile by lazy { "MOBILE" == source }
    val isSourceWeb by lazy { "WEB" == source }
}
