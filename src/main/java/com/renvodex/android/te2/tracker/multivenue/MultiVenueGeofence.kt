package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonClass

/**
 * A venue's circular geofence: centre and radius in metres.
 */
@JsonClass(generateAdapter = true)
class MultiVenueGeofence {
    var lat: Double = 0.0
    var lon: Double = 0.0
    var radius: Double = 0.0
}
