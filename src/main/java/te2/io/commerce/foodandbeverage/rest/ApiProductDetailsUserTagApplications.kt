/*
 * Reads how a product applies a user tag: its name, value, level, expiry and when it is applied.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The four flags are false when their keys are absent, yet they stay nullable, so an explicit null
 * is kept.
 */
@JsonClass(generateAdapter = true)
class ApiProductDetailsUserTagApplications(
        @Json(name = "name") val name: String?,
        @Json(name = "accumulateFlag") val accumulateFlag: Boolean? = false,
        @Json(name = "value") val value: String?,
        @Json(name = "expirationFlag") val expirationFlag: Boolean? = false,
        @Json(name = "expirationValue") val expirationValue: String?,
        @Json(name = "applyOnTicketUpdate") val applyOnTicketUpdate: Boolean? = false,
        @Json(name = "applyOnOrder") val applyOnOrder: Boolean? = false,
        @Json(name = "tagLevel") val tagLevel: String?
)
