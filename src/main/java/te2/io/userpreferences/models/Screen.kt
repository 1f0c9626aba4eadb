package te2.io.userpreferences.models

import com.squareup.moshi.JsonClass

/**
 * One screen of a screen flow: the tags (questions) it asks and its description.
 */
@JsonClass(generateAdapter = true)
data class Screen(
        val screenKey: String,
        val label: String,
        val screenOrder: Int,
        val tags: List<ScreenTag>,
        val descriptionTitle: String?,
        val descriptionText: String?
)
