/*
 * Reads a product's descriptive content: description, header, ingredients, links, customization
 * tabs, nutrition and ribbon texts.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON allergySubtext is read into the property named id. Every field may be null.
 */
@JsonClass(generateAdapter = true)
class ApiProductContent(
        @Json(name = "allergySubtext") val id: String?,
        @Json(name = "description") val description: String?,
        @Json(name = "headerText") val headerText: String?,
        @Json(name = "featureFlag") val featureFlag: String?,
        @Json(name = "ingredients") val ingredients: List<String>?,
        @Json(name = "links") val links: List<ApiProductContentLink>?,
        @Json(name = "customizationTabs") val customizationTabs: List<ApiProductContentCustomizationTab>?,
        @Json(name = "nutritionalInfo") val nutritionalInfo: ApiProductContentNutritionalInfo?,
        @Json(name = "ribbonItems") val ribbonItems: List<ApiProductContentRibbonItems>?
)
