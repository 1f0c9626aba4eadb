/*
 * Open so InfoEmailDetailItem can add form fields; both parts may be null.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

/**
 * The content of an info page.
 */
@JsonClass(generateAdapter = true)
open class InfoDetailItem {
    var intro: Intro? = null
    var sections: List<Section>? = null
}
