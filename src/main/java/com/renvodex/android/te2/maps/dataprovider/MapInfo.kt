package com.renvodex.android.te2.maps.dataprovider

/**
 * The venue map's id, version and image url.
 */
data class MapInfo(val id: String, val venueId: String, val version: Int, val url: String?)
