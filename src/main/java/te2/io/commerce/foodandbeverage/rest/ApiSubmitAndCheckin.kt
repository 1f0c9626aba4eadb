/*
 * Request body that submits an order and checks it in with one call. It carries the guest's first
 * and last name, room number, order name, encoded order id, order source, token and API key, and
 * any of these may be null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

class ApiSubmitAndCheckin(@Json(name = "firstName") val firstName: String?,
                          @Json(name = "roomNumber") val roomNumber: String?,
                          @Json(name = "lastName") val lastName: String?,
                          @Json(name = "token") val token: String?,
                          @Json(name = "orderName") val orderName: String?,
                          @Json(name = "encodeOrderId") val encodeOrderId: String?,
                          @Json(name = "orderSource") val orderSource: String?,
                          @Json(name = "xApiKey") val xApiKey: String?)
