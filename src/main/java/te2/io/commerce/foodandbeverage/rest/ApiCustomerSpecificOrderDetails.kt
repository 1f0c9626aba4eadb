/*
 * Reads the room number and tower name a customer gave for an order, either of which may be
 * missing.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiCustomerSpecificOrderDetails(
        @Json(name = "customerRoomNumber") val customerRoomNumber: String?,
        @Json(name = "towerName") val towerName: String?
)
