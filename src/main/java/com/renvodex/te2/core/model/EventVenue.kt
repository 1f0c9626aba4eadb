package com.renvodex.te2.core.model

/**
 * Where an event takes place: the place's name and its position on the venue map.
 */
data class EventVenue(
    val name: String?,
    val position: Position
)
