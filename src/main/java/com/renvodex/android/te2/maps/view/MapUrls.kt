package com.renvodex.android.te2.maps.view

/**
 * Where the venue map's preview and full image are.
 */
data class MapUrls(val previewUrl: String?, val imageUrl: String?)
