package te2.io.userpreferences.models

import com.squareup.moshi.JsonClass

/**
 * One value a tag definition offers.
 */
@JsonClass(generateAdapter = true)
data class ScreenTagDefinitionValue(
        val tagValueKey: String?,
        val label: String?,
        val imageUrl: String?,
        val displayOrder: Int?
)
