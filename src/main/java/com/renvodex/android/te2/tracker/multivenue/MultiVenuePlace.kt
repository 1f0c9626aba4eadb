package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonClass

/**
 * One venue of the brand as served by the multi-venue places list.
 */
@JsonClass(generateAdapter = true)
class MultiVenuePlace {
    var beacons: MultiVenueBeacon? = null
    var brandId: String? = null
    var id: String? = null
    var location: MultiVenueGeofence? = null
    var type: String? = null
}
