/*
 * Moshi-read venue model with an id fixed at construction and mutable, mostly nullable fields set
 * from the JSON.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

/**
 * A venue (park, resort) with its details, hours and location.
 */
@JsonClass(generateAdapter = true)
class Venue(val id: String) {
    var account: Account? = null
    var brandId: String? = null
    var currencyCode: Currency? = null
    var defaultMapId: String? = null
    /**
     * The list may be null, and so may any entry in it.
     */
    var details: List<VenueDetail?>? = null
    var geofences: List<GeoFence?>? = null
    /**
     * Stays 0 when the JSON carries no offset.
     */
    var gmtOffset: Int = 0
    var hours: Hours? = null
    var images: List<Image>? = null
    var location: VenueLocation? = null
    var mailingAddress: String? = null
    var messages: Map<String, String>? = null
    var name: String? = null
    var timeZone: String = ""
    var units: String? = null
}
