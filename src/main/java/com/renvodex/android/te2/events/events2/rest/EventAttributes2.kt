/*
 * An event attribute as the events API sends it. Moshi's generated adapter rejects JSON that lacks
 * the non-null value list.
 */
package com.renvodex.android.te2.events.events2.rest

import com.renvodex.te2.core.model.Image2
import com.renvodex.te2.core.model.LabelHolder
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventAttributes2(
        val label: String?,
        val value: List<LabelHolder>,
        val images: List<Image2>?
)
