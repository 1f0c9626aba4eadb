package com.renvodex.android.te2.events.events2.rest

import com.renvodex.te2.core.model.IdHolder
import com.renvodex.te2.core.model.Image2
import com.squareup.moshi.JsonClass

/**
 * One event of the events API; read and written by Event2JsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class Event2(
        val id: String,
        val title: String?,
        val description: String?,
        val owner: Events2Owner?,
        val state: String?,
        val promoted: Boolean?,
        val suggestedArrival: String?,
        val callToAction: CallToAction2?,
        val images: List<Image2>?,
        val associatedPois: List<IdHolder>?,
        val displayCategories: List<IdHolder>?,
        val attributes: List<EventAttributes2>?
)
