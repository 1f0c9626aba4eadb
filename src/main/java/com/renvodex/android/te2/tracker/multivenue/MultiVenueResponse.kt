package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonClass

/**
 * Body of the multi-venue places request.
 */
@JsonClass(generateAdapter = true)
class MultiVenueResponse {
    var places: List<MultiVenuePlace>? = null
}
