package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

/**
 * A venue's map categories and the points of interest they list.
 */
@JsonClass(generateAdapter = true)
class UserInterfaceDisplayCategorization(
        val categories: List<UserInterfaceDisplayCategory> = listOf(),
        val poi: List<PointOfInterestResult> = listOf()
)
