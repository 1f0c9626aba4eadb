/*
 * Data shapes for the map service's JSON, read by Gson through the client's converter, and for the
 * map data the screens use. A MapDataPayload nests the entrance, image, surveyed markers and
 * walking grid of one map version.
 */
package com.renvodex.android.te2.maps.sdk.model

import com.renvodex.te2.core.model.Position

/**
 * A geographic point, in degrees.
 */
data class LatLon(val lat: Double, val lon: Double)

/**
 * A surveyed point: where a geographic point falls on the map image, in normalized 0..1 coordinates.
 */
data class PositionMarker(val latLon: LatLon, val position: Position, val accuracy: Double? = null)

/**
 * The image of a map version.
 */
data class Image(val src: String? = null)

/**
 * One published version of a map; the active one is the version the venue shows.
 */
data class Te2MapInfoVersion(val version: String, val active: Boolean = false)

/**
 * A map of a venue with its versions; one map of the venue is flagged default.
 */
data class Te2MapInfo(val mapId: String, val versions: List<Te2MapInfoVersion>, val default: Boolean)

/**
 * The default map of a venue and its active version.
 */
class DefaultMapInfo {
    /**
     * Both fields stay null until they are filled in after construction.
     */
    var mapId: String? = null
    var mapVersion: String? = null
}

/**
 * The geometry of one map version: the walking grid (0 walkable, any other value blocked), the
 * markers that tie latitude and longitude to the image, the entrance and the walking pace.
 */
data class MapDataPayload(
        val entrance: Entrance,
        val image: Image,
        val localLinearTransformStrategy: LocalLinearTransformStrategy,
        val mapGrid: Array<IntArray>,
        val stepsPerMin: Int
) {
    /**
     * The entrance carries both a geographic location and a normalized position on the image, plus
     * the id of its map.
     */
    data class Entrance(val location: LatLon, val mapId: String, val position: Position)

    data class LocalLinearTransformStrategy(val params: Param)

    /**
     * Gson maps these classes by nesting, so the marker list is read from two object levels below
     * localLinearTransformStrategy.
     */
    data class Param(val positionMarkers: List<PositionMarker>)
}

/**
 * A map version ready to show: its id, version number and image.
 */
data class MapData(val id: String, val version: Int, val image: Image)
