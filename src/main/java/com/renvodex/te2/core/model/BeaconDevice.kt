/*
 * Moshi-serialized beacon identity; every field has a default, so an empty JSON object is valid.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BeaconDevice(var proximityUUID: String? = null, val major: Int = 0, val minor: Int = 0)
