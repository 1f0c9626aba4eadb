package com.renvodex.te2.core.wearlynx

/**
 * A skier's season totals from the live-tracking service: days, runs and vertical distance.
 */
data class WearLynxSeasonStats(
    val days: Int,
    val runs: Int,
    val vert: Int
)
