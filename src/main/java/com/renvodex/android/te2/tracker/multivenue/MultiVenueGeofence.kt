package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonClass

/**
 * A venue's circular geofence: centre and radius in metres.
 */
@JsonClass(generateAdapter = true)
class MultiVenueGeofence {
    var lat: Double? = null
    var lon: Double? = null
    var radius: Double? = null
}
