package io.te2.defaults.multivenue.model

/**
 * One card of the multi-venue home, read with Gson from the assets multivenue/<language>_multi_venue.json.
 * type is venue, website, info or logger; a website card's address is its actionText, an info card's
 * its linkText.
 */
data class CardInfo(
    val venueId: String? = null,
    val venueName: String? = null,
    val isThemePark: Boolean = false,
    val type: String? = null,
    val actionText: String? = null,
    val linkText: String? = null,
    val isShowWaitTimes: Boolean = false
)
