/*
 * Wraps an event attribute for display, prefixing its first image's src with the base URL and
 * returning empty strings instead of null for missing images or labels.
 */
package com.renvodex.android.te2.events.events2

import com.renvodex.android.te2.events.events2.rest.EventAttributes2
import com.renvodex.te2.core.model.LabelHolder

class CompleteEventAttribute(private val eventAttributes2: EventAttributes2, private val baseUrl: String) {

    val imageUrl: String
        get() {
            val images = eventAttributes2.images
            return if (images.isNullOrEmpty()) "" else baseUrl + images[0].src
        }

    val value: List<LabelHolder>?
        get() = eventAttributes2.value

    val label: String
        get() = eventAttributes2.label ?: ""
}
