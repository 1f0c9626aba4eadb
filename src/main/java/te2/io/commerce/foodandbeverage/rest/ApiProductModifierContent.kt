/*
 * Reads a modifier's extra content: nutrition, tile text, and the unit's singular and plural
 * names, each of which may be missing.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiProductModifierContent(
        @Json(name = "nutritionalInfo") val nutritionalInfo: ApiProductContentNutritionalInfo?,
        @Json(name = "tileText") val tileText: String?,
        @Json(name = "unitPlural") val unitPlural: String?,
        @Json(name = "unitSingular") val unitSingular: String?
)
