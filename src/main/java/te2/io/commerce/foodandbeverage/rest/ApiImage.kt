/*
 * Reads an image's type and source, and picks the image to show from a list.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

class ApiImage(@Json(name = "type") val type: String?,
               @Json(name = "src") val src: String?)

/**
 * The image marked ICON_ACTIVE, else the first one; null for an empty list.
 */
fun List<ApiImage>.getIconActiveImage(): ApiImage? = firstOrNull { it.type == "ICON_ACTIVE" } ?: firstOrNull()

/**
 * Returns the chosen image, not its URL, and gives null for a null or empty list.
 */
fun List<ApiImage>?.getImageUrl(): ApiImage? = this?.getIconActiveImage()
