/*
 * Declares the payload of each home list entry: opening hours, virtual queue cards, lift and trail
 * counts, weather, the map tile and a venue kind's home setup. Equality goes by field values, but
 * HomeMapTileConfig compares its Drawable by identity, because Drawable does not override equals.
 * So two tiles holding separately loaded images are never equal.
 */
package io.te2.refapp.home

import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import com.renvodex.te2.core.model.openinghours.OpeningHours
import com.renvodex.android.te2.maps.UiModelActiveReservation

/*
 * Payloads of the home list entries (HomeItem). Data classes: HomeItems finds and removes entries by
 * value equality.
 */

/** One opening-hours row; hours is null when they could not be loaded. */
data class HoursItem(val hours: OpeningHours? = null, val first: Boolean, val last: Boolean) {
    /**
     * Read-only aliases of first and last; as body properties they take no part in equals.
     */
    val isFirstItem: Boolean get() = first
    val isLastItem: Boolean get() = last
}

/** The virtual queue status card: a string resource, and whether to offer adding tickets. */
data class HomeVirtualQueueConfig(@StringRes val status: Int, val showVirtualQueueAddTicketsHomeCTA: Boolean = false)

/** One active virtual queue reservation card. */
data class HomeActiveVirtualQueueConfig(val reservations: UiModelActiveReservation)

/** Lift and trail counts (a dash where unknown); empty when nothing came back, loading until then. */
data class HomeLiftTrailsConfig(
    val totalLifts: String,
    val openLifts: String,
    val totalTrails: String,
    val openTrails: String,
    val isLiftsTrailsEmpty: Boolean,
    val isLoading: Boolean
)

/** Current temperature, snow base and the next 24 hours' snowfall; empty and loading as above. */
data class HomeWeatherConfig(
    val temp: Float?,
    val base: Float,
    val next24: Float,
    val isWeatherEmpty: Boolean,
    val isLoading: Boolean
)

/** The default card: the venue's map image with its title and description. */
data class HomeMapTileConfig(val drawable: Drawable?, val title: String?, val description: String?)

/** A venue kind's home: the default card's title, description and image name, the messages label and the three tiles. */
data class HomeVenueConfig(
    val mapTileTitle: String,
    val mapTileDescription: String,
    val messagesLabel: String,
    val homeNavigationOptions: List<HomeNavigationTileConfig>,
    val cardImage: String
)
