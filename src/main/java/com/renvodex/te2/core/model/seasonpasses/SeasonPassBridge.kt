package com.renvodex.te2.core.model.seasonpasses

/**
 * A stored season pass as the modules outside the season-pass module see it.
 */
data class SeasonPassBridge(
    val id: Long,
    val passDescription: String?,
    val barcodeNumber: String?,
    val customerFirstName: String?,
    val customerLastName: String?
)
