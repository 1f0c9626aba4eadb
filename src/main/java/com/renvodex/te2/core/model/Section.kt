/*
 * Recursive: sections nests sub-sections of the same class, so content forms a tree whose depth
 * the data decides, and any field may be null.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

/**
 * A section of an info page, possibly holding sub-sections.
 */
@JsonClass(generateAdapter = true)
class Section {
    var associatedPoi: List<String>? = null
    var description: String? = null
    var images: List<Image>? = null
    var location: Location? = null
    var sections: List<Section>? = null
    var text: String? = null
    var title: String? = null
}
