/*
 * Reads a whole menu in one response. Categories, bundles and products come as separate flat
 * lists, alongside schedules, offered discounts, links and content, and categories refer to
 * bundles and products by string rather than embedding them.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.renvodex.te2.core.model.poimenu.ApiMenuSchedule

@JsonClass(generateAdapter = true)
class ApiMenuDetails(
        @Json(name = "id") val id: String?,
        @Json(name = "categories") val categories: List<ApiMenuCategories>?,
        @Json(name = "bundles") val bundles: List<ApiMenuBundles>?,
        @Json(name = "products") val products: List<ApiProductDetails>?,
        @Json(name = "itemSchedules") val itemSchedules: List<ApiMenuSchedule>?,
        @Json(name = "schedule") val schedule: ApiMenuSchedule?,
        @Json(name = "discounts") val discounts: List<ApiDiscountType>?,
        @Json(name = "links") val links: List<ApiMenuLinks>?,
        @Json(name = "content") val content: ApiMenuContent?
)
