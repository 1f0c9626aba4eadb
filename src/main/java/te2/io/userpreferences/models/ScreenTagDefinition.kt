package te2.io.userpreferences.models

import com.squareup.moshi.JsonClass

/**
 * The definition of a tag: its title, type (single or multi select) and the values it offers.
 */
@JsonClass(generateAdapter = true)
data class ScreenTagDefinition(
        val customerId: String,
        val venueId: String?,
        val tagKey: String,
        val title: String,
        val label: String?,
        val imageUrl: String?,
        val type: String,
        val defaultValue: String?,
        val supportsSegmentation: Boolean,
        val userTagLevel: String,
        val values: List<ScreenTagDefinitionValue>
)
