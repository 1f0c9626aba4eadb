package com.renvodex.android.te2.maps.view

/**
 * Where the venue map's preview and full image are.
 */
data class MapUrls(val mapImagePreviewUrl: String?, val mapImageUrl: String?)
