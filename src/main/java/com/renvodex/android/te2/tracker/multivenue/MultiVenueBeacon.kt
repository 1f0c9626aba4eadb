package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonClass

/**
 * The beacon region of a venue: its proximity uuid and the majors in use there.
 */
@JsonClass(generateAdapter = true)
class MultiVenueBeacon {
    var majors: IntArray? = null
    var uuid: String? = null
}
