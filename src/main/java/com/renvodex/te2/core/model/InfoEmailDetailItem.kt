package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

/**
 * An info page that ends in an email form.
 */
@JsonClass(generateAdapter = true)
class InfoEmailDetailItem {
    var id: String? = null
    var label: String? = null
    var subject: String? = null
    var to: String? = null
    var type: String? = null
    var intro: Intro? = null
    var sections: List<Section>? = null
}
