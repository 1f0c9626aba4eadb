package com.renvodex.te2.core.model.poimenu

import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Location
import com.renvodex.te2.core.model.POICurrentStatus
import com.renvodex.te2.core.model.Tag
import com.squareup.moshi.JsonClass

/**
 * A point of interest that offers menus, with its menu schedules.
 */
@JsonClass(generateAdapter = true)
data class ApiPoiMenu(
        val id: String,
        val description: String? = null,
        val label: String? = null,
        val status: POICurrentStatus? = null,
        val images: List<Image>? = null,
        val menus: List<ApiMenuSchedule>? = null,
        val location: Location? = null,
        val tags: List<Tag>? = null
)
