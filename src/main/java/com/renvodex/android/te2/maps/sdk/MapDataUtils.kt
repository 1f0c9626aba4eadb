/*
 * Picks the map version to use from a map's version list and builds MapData from that version.
 */
package com.renvodex.android.te2.maps.sdk

import com.renvodex.android.te2.maps.sdk.model.MapData
import com.renvodex.android.te2.maps.sdk.model.MapDataPayload
import com.renvodex.android.te2.maps.sdk.model.Te2MapInfo

object MapDataUtils {

    /**
     * The version flagged active, else the last one listed.
     */
    fun getActiveMapVersion(mapInfo: Te2MapInfo): String =
            (mapInfo.versions.firstOrNull { it.active } ?: mapInfo.versions.last()).version

    /**
     * Goes through getActiveMapVersion, so an empty version list throws NoSuchElementException
     * there, and a version string that isn't an Int makes toInt throw.
     */
    fun buildMapData(mapInfo: Te2MapInfo, payload: MapDataPayload): MapData =
            MapData(mapInfo.mapId, getActiveMapVersion(mapInfo).toInt(), payload.image)
}
