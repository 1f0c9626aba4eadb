/*
 * Reads a full menu product: content, images, modifier groups, price and display price, schedule,
 * the bundles it can belong to, and its user tag applications. Only id is required.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.renvodex.te2.core.model.poimenu.ApiMenuSchedule

/**
 * eligibleForPromotion is false and maxQuantity is 0 when their keys are absent, but both stay
 * nullable, so an explicit JSON null still reads as null. bundleIds and defaultBundle link the
 * product to bundles by string.
 */
@JsonClass(generateAdapter = true)
class ApiProductDetails(
        @Json(name = "id") val id: String,
        @Json(name = "bundleIds") val bundleIds: List<String>?,
        @Json(name = "content") val content: ApiProductContent?,
        @Json(name = "defaultBundle") val defaultBundle: String?,
        @Json(name = "defaultModifiers") val defaultModifiers: List<String>?,
        @Json(name = "displayName") val displayName: String?,
        @Json(name = "images") val images: List<ApiImage>?,
        @Json(name = "modifierGroups") val modifierGroups: List<ApiProductModifierGroups>?,
        @Json(name = "price") val price: Double?,
        @Json(name = "currency") val currency: String?,
        @Json(name = "displayPrice") val displayPrice: String?,
        @Json(name = "schedule") val schedule: ApiMenuSchedule?,
        @Json(name = "validAt") val validAt: List<String>?,
        @Json(name = "productClass") val productClass: String?,
        @Json(name = "eligibleForPromotion") val eligibleForPromotion: Boolean? = false,
        @Json(name = "userTagApplications") val userTagApplications: List<ApiProductDetailsUserTagApplications>?,
        @Json(name = "maxQuantity") val maxQuantity: Int? = 0
)
