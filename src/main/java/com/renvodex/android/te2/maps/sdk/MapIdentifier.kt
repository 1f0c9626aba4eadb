/*
 * Identifies a venue map at a given version, and decides from the app's and the server's
 * identifiers which map to load.
 */
package com.renvodex.android.te2.maps.sdk

/**
 * One map of a venue at one version; a null mapId means the venue's default map.
 */
data class MapIdentifier(val venueId: String, val mapId: String?, val version: Int)

/**
 * Chooses between the map bundled with the app and the one the server publishes: the app's copy is
 * used when the server names no map, or the same map at a version no newer than the app's.
 */
class MapDecision(val mapAppIdentifier: MapIdentifier, val mapServerIdentifier: MapIdentifier) {

    /**
     * App map a at version 3: server map a at version 4 gives the server's map, and server map a
     * at version 3 gives the app's. Server map b always gives the server's.
     */
    val mapDataFromApp: Boolean
        get() = mapServerIdentifier.mapId == null ||
                (mapServerIdentifier.mapId == mapAppIdentifier.mapId && mapServerIdentifier.version <= mapAppIdentifier.version)

    fun resolveIdentifier(): MapIdentifier = if (mapDataFromApp) mapAppIdentifier else mapServerIdentifier
}
