/*
 * Describes one row of the home list: type picks the row kind, and only the payload fields for
 * that kind are set, as HomeItemFactory does. Equality and hashing go by value, so two separately
 * built items with the same contents are interchangeable in list lookups such as contains and
 * remove.
 */
package io.te2.refapp.home

import te2.io.home.model.HomeWebcamsConfig

open class HomeItem {
    var label: String? = null
    var virtualQueue: HomeVirtualQueueConfig? = null
    var activeVirtualQueue: HomeActiveVirtualQueueConfig? = null
    var openingHours: io.te2.refapp.home.HoursItem? = null
    var liftTrails: HomeLiftTrailsConfig? = null
    var weather: HomeWeatherConfig? = null
    var homeNavigationOptions: List<HomeNavigationTileConfig>? = null
    /**
     * Row kind, matched against the HomeRecyclerViewAdapter type constants; it stays 0 until set.
     */
    var type = 0
    var homeMapTileConfig: HomeMapTileConfig? = null
    var orderId: String? = null
    var poiName: String? = null
    var isPending: Boolean? = null
    var webcams : HomeWebcamsConfig? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeItem) return false

        // Type is compared first because it is the cheapest check and rules out items of a
        // different kind.
        if (type != other.type) return false

        if (label != other.label) return false
        if (virtualQueue != other.virtualQueue) return false
        if (activeVirtualQueue != other.activeVirtualQueue) return false
        if (openingHours != other.openingHours) return false
        if (liftTrails != other.liftTrails) return false
        if (weather != other.weather) return false
        if (homeNavigationOptions != other.homeNavigationOptions) return false
        if (this.orderId != other.orderId) return false
        if (this.poiName != other.poiName) return false
        if (this.isPending != other.isPending) return false
        if (this.homeMapTileConfig != other.homeMapTileConfig) return false

        return true
    }

    /**
     * Fields are folded in with the usual 31 multiplier, with null counting as 0; every field is
     * mutable, so changing one after the item is put in a hashed collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = label?.hashCode() ?: 0
        result = 31 * result + (virtualQueue?.hashCode() ?: 0)
        result = 31 * result + (activeVirtualQueue?.hashCode() ?: 0)
        result = 31 * result + (openingHours?.hashCode() ?: 0)
        result = 31 * result + (liftTrails?.hashCode() ?: 0)
        result = 31 * result + (weather?.hashCode() ?: 0)
        result = 31 * result + (homeNavigationOptions?.hashCode() ?: 0)
        result = 31 * result + type
        result = 31 * result + (homeMapTileConfig?.hashCode() ?: 0)
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + (poiName?.hashCode() ?: 0)
        result = 31 * result + (isPending?.hashCode() ?: 0)

        return result
    }
}
