/*
 * Mutable model of one display category, whose default values let Moshi's generated adapter build
 * it when JSON keys are missing.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserInterfaceDisplayCategory(
    var id: String = "",
    var label: String? = null,
    var poiDetailTitle: String? = null,
    var statusClosedMessage: String? = null,
    var parent: String = "",
    var displayOrder: Int = 0,
    var icons: List<Image> = emptyList(),
    var activeIcons: List<Image> = emptyList(),
    var poi: List<String> = emptyList()
)
