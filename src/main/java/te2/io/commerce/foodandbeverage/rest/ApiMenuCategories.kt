/*
 * Reads a menu category, which points at its bundles, child categories and products through lists
 * of strings rather than nested objects.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.renvodex.te2.core.model.poimenu.ApiMenuSchedule

/**
 * Only id is required. eligibleForPromotion is false when its key is absent.
 */
@JsonClass(generateAdapter = true)
class ApiMenuCategories(
        @Json(name = "id") val id: String,
        @Json(name = "bundles") val bundles: List<String>?,
        @Json(name = "categoryGroup") val categoryGroup: String?,
        @Json(name = "children") val children: List<String>?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "featuredProducts") val featuredProducts: List<String>?,
        @Json(name = "products") val products: List<String>?,
        @Json(name = "schedule") val schedule: ApiMenuSchedule?,
        @Json(name = "validAt") val validAt: List<String>?,
        @Json(name = "eligibleForPromotion") val eligibleForPromotion: Boolean = false
)
