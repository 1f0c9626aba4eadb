/*
 * Raw server form of a point of interest. Every property is nullable with a null default, so a
 * missing JSON key stays null and readers must supply their own defaults. It uses POICurrentStatus
 * and TagValueResult where Poi has Status and Tag.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass

/**
 * A point of interest as the app server sends it.
 */
@JsonClass(generateAdapter = true)
class PointOfInterestResult {
    var associatedPois: List<String>? = null
    var beacons: List<BeaconInfo>? = null
    var description: String? = null
    var details: List<Detail>? = null
    var externalLink: ExternalLink? = null
    var id: String? = null
    var idMap: Map<*, *>? = null
    var images: List<Image>? = null
    var label: String? = null
    var layoutType: String? = null
    var location: Location? = null
    var position: Position? = null
    var products: List<Product>? = null
    var status: POICurrentStatus? = null
    var sticker: Sticker? = null
    var subtitle: String? = null
    var tags: List<TagValueResult>? = null
    var technologies: List<LocationTechnology>? = null
    var thumbnailImages: List<Image>? = null
    var type: String? = null
}
