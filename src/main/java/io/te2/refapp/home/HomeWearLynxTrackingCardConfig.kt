/*
 * Holds the image URL for a home screen tracking card.
 */
package io.te2.refapp.home

data class HomeWearLynxTrackingCardConfig(
    val homeCardImageUrl: String
)
