/*
 * Reads three small parts of product content: a link, the calorie count as a string, and a
 * ribbon's text.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

class ApiProductContentLink(@Json(name = "ref") val ref: String?,
                            @Json(name = "type") val type: String?)

class ApiProductContentNutritionalInfo(@Json(name = "calories") val calories: String?)

class ApiProductContentRibbonItems(@Json(name = "text") val text: String?)
