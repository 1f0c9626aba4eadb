/*
 * Adds an email form's id, label, subject, to and type to an info page's intro and sections.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

/**
 * An info page that ends in an email form.
 */
@JsonClass(generateAdapter = true)
class InfoEmailDetailItem : InfoDetailItem() {
    var id: String? = null
    var label: String? = null
    var subject: String? = null
    var to: String? = null
    var type: String? = null
}
