package com.renvodex.te2.core.model

/**
 * An events filter the user applied, with the text that describes it.
 */
data class EventFilter(
    val filterDescription: String
)
