/*
 * Reads a product's modifier group, which toRequiredModifierSection or toCustomizeSection turn
 * into a screen section, with null fields becoming empty strings and zeros.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiProductModifierGroups(
        @Json(name = "category") val category: String?,
        @Json(name = "id") val id: String?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "max") val max: Int?,
        @Json(name = "min") val min: Int?,
        @Json(name = "modifiers") val modifiers: List<ApiProductModifier>?
)
