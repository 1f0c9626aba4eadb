package te2.io.userpreferences.models

import com.squareup.moshi.JsonClass

/**
 * A question of a screen: its tag definition and the user's current tags for it.
 */
@JsonClass(generateAdapter = true)
data class ScreenTag(
        val tagDefinitionKey: String,
        val controlType: String,
        val displayOrder: Int,
        val required: Boolean,
        val tagDefinition: ScreenTagDefinition?,
        val userTags: List<ScreenUserTag>?
)
