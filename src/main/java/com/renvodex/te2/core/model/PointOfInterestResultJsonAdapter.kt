/*
 * Converts PointOfInterestResult to and from a JSON object with twenty fixed keys, using Moshi.
 * When reading, fromJson walks the object once and dispatches each key by its index in options to
 * a nested adapter. For every field it records whether the key appeared, then copies only those
 * fields onto a freshly constructed PointOfInterestResult. When writing, toJson emits all twenty
 * keys in the same alphabetical order, passing each value to the same nested adapters. Those
 * adapters are fetched from Moshi once, at construction, and both directions share them.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PointOfInterestResultJsonAdapter(moshi: Moshi) : JsonAdapter<PointOfInterestResult>() {
    /**
     * The position of a name in this list is the number selectName returns, so it must match the
     * branch numbers in fromJson: 0 is associatedPois, 5 is id, 19 is type. Inserting a key
     * anywhere but the end shifts every later index, and each branch from that point must be
     * renumbered.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("associatedPois", "beacons",
            "description", "details", "externalLink", "id", "idMap", "images", "label", "layoutType",
            "location", "position", "products", "status", "sticker", "subtitle", "tags", "technologies",
            "thumbnailImages", "type")

    /**
     * Used only for associatedPois. The third argument is only a label given to Moshi, and it does
     * not tie the adapter to that key.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
                    "associatedPois")

    /**
     * Decodes each element as a BeaconInfo, so the elements must be JSON values that BeaconInfo's
     * own adapter accepts.
     */
    private val nullableListOfBeaconInfoAdapter: JsonAdapter<List<BeaconInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, BeaconInfo::class.java),
                    emptySet(), "beacons")

    /**
     * This single adapter serves six String fields, although it was requested with the label
     * "description": description, id, label, layoutType, subtitle and type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "description")

    private val nullableListOfDetailAdapter: JsonAdapter<List<Detail>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Detail::class.java), emptySet(),
                    "details")

    private val nullableExternalLinkAdapter: JsonAdapter<ExternalLink?> =
            moshi.adapter(ExternalLink::class.java, emptySet(), "externalLink")

    /**
     * The adapter is requested for the raw Map class with no key or value types, so this code
     * places no type requirement on the entries of idMap.
     */
    private val nullableMapAdapter: JsonAdapter<Map<*, *>?> = moshi.adapter(Map::class.java, emptySet(),
            "idMap")

    /**
     * This adapter is shared by images and thumbnailImages, so both keys are read and written as
     * lists of Image.
     */
    private val nullableListOfImageAdapter: JsonAdapter<List<Image>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Image::class.java), emptySet(),
                    "images")

    private val nullableLocationAdapter: JsonAdapter<Location?> = moshi.adapter(Location::class.java,
            emptySet(), "location")

    private val nullablePositionAdapter: JsonAdapter<Position?> = moshi.adapter(Position::class.java,
            emptySet(), "position")

    private val nullableListOfProductAdapter: JsonAdapter<List<Product>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Product::class.java), emptySet(),
                    "products")

    private val nullablePOICurrentStatusAdapter: JsonAdapter<POICurrentStatus?> =
            moshi.adapter(POICurrentStatus::class.java, emptySet(), "status")

    private val nullableStickerAdapter: JsonAdapter<Sticker?> = moshi.adapter(Sticker::class.java,
            emptySet(), "sticker")

    private val nullableListOfTagValueResultAdapter: JsonAdapter<List<TagValueResult>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TagValueResult::class.java),
                    emptySet(), "tags")

    private val nullableListOfLocationTechnologyAdapter: JsonAdapter<List<LocationTechnology>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, LocationTechnology::class.java),
                    emptySet(), "technologies")

    /**
     * The capacity 43 is exactly the length of the result: "GeneratedJsonAdapter(" has 21
     * characters, "PointOfInterestResult" has 21, and ")" has 1.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("PointOfInterestResult").append(')')
    }

    /**
     * Each local pairs a value with a Set flag, so a key that is present with a JSON null can be
     * told apart from a key that is missing. A present null overwrites the default with null,
     * while a missing key keeps the default. If a key appears twice, its last value wins, because
     * every branch simply reassigns.
     */
    override fun fromJson(reader: JsonReader): PointOfInterestResult {
        var associatedPois: List<String>? = null
        var associatedPoisSet = false
        var beacons: List<BeaconInfo>? = null
        var beaconsSet = false
        var description: String? = null
        var descriptionSet = false
        var details: List<Detail>? = null
        var detailsSet = false
        var externalLink: ExternalLink? = null
        var externalLinkSet = false
        var id: String? = null
        var idSet = false
        var idMap: Map<*, *>? = null
        var idMapSet = false
        var images: List<Image>? = null
        var imagesSet = false
        var label: String? = null
        var labelSet = false
        var layoutType: String? = null
        var layoutTypeSet = false
        var location: Location? = null
        var locationSet = false
        var position: Position? = null
        var positionSet = false
        var products: List<Product>? = null
        var productsSet = false
        var status: POICurrentStatus? = null
        var statusSet = false
        var sticker: Sticker? = null
        var stickerSet = false
        var subtitle: String? = null
        var subtitleSet = false
        var tags: List<TagValueResult>? = null
        var tagsSet = false
        var technologies: List<LocationTechnology>? = null
        var technologiesSet = false
        var thumbnailImages: List<Image>? = null
        var thumbnailImagesSet = false
        var type: String? = null
        var typeSet = false
        // This throws unless the next token opens an object, so arrays, strings and JSON null are
        // rejected here.
        reader.beginObject()
        while (reader.hasNext()) {
            // The reader compares the next name against options and returns its index, or -1 for a
            // name that is not in the list.
            when (reader.selectName(options)) {
                // Every branch reads a value with its nested adapter before setting its flag, so
                // if a nested value is malformed, the exception propagates and no object is built.
                0 -> {
                    associatedPois = nullableListOfStringAdapter.fromJson(reader)
                    associatedPoisSet = true
                }
                1 -> {
                    beacons = nullableListOfBeaconInfoAdapter.fromJson(reader)
                    beaconsSet = true
                }
                2 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    descriptionSet = true
                }
                3 -> {
                    details = nullableListOfDetailAdapter.fromJson(reader)
                    detailsSet = true
                }
                4 -> {
                    externalLink = nullableExternalLinkAdapter.fromJson(reader)
                    externalLinkSet = true
                }
                5 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    idSet = true
                }
                6 -> {
                    idMap = nullableMapAdapter.fromJson(reader)
                    idMapSet = true
                }
                7 -> {
                    images = nullableListOfImageAdapter.fromJson(reader)
                    imagesSet = true
                }
                8 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    labelSet = true
                }
                9 -> {
                    layoutType = nullableStringAdapter.fromJson(reader)
                    layoutTypeSet = true
                }
                10 -> {
                    location = nullableLocationAdapter.fromJson(reader)
                    locationSet = true
                }
                11 -> {
                    position = nullablePositionAdapter.fromJson(reader)
                    positionSet = true
                }
                12 -> {
                    products = nullableListOfProductAdapter.fromJson(reader)
                    productsSet = true
                }
                13 -> {
                    status = nullablePOICurrentStatusAdapter.fromJson(reader)
                    statusSet = true
                }
                14 -> {
                    sticker = nullableStickerAdapter.fromJson(reader)
                    stickerSet = true
                }
                15 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    subtitleSet = true
                }
                16 -> {
                    tags = nullableListOfTagValueResultAdapter.fromJson(reader)
                    tagsSet = true
                }
                17 -> {
                    technologies = nullableListOfLocationTechnologyAdapter.fromJson(reader)
                    technologiesSet = true
                }
                18 -> {
                    thumbnailImages = nullableListOfImageAdapter.fromJson(reader)
                    thumbnailImagesSet = true
                }
                19 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    typeSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consuming the closing brace leaves the reader just after this object, which a caller
        // reading an enclosing array or object relies on.
        reader.endObject()
        // Fields absent from the JSON keep the defaults of a fresh instance
        val result = PointOfInterestResult()
        // Worked case: {"label": null} sets labelSet, so result.label becomes null. JSON without a
        // "label" key leaves result.label as PointOfInterestResult() initialized it.
        result.associatedPois = if (associatedPoisSet) associatedPois else result.associatedPois
        result.beacons = if (beaconsSet) beacons else result.beacons
        result.description = if (descriptionSet) description else result.description
        result.details = if (detailsSet) details else result.details
        result.externalLink = if (externalLinkSet) externalLink else result.externalLink
        result.id = if (idSet) id else result.id
        result.idMap = if (idMapSet) idMap else result.idMap
        result.images = if (imagesSet) images else result.images
        result.label = if (labelSet) label else result.label
        result.layoutType = if (layoutTypeSet) layoutType else result.layoutType
        result.location = if (locationSet) location else result.location
        result.position = if (positionSet) position else result.position
        result.products = if (productsSet) products else result.products
        result.status = if (statusSet) status else result.status
        result.sticker = if (stickerSet) sticker else result.sticker
        result.subtitle = if (subtitleSet) subtitle else result.subtitle
        result.tags = if (tagsSet) tags else result.tags
        result.technologies = if (technologiesSet) technologies else result.technologies
        result.thumbnailImages = if (thumbnailImagesSet) thumbnailImages else result.thumbnailImages
        result.type = if (typeSet) type else result.type
        return result
    }

    /**
     * toJson writes one object for a non-null value, and every field goes through the same nested
     * adapter that fromJson used to read it.
     */
    override fun toJson(writer: JsonWriter, value_: PointOfInterestResult?) {
        // A null top-level value throws here and is never written as JSON null, and the exception
        // text itself directs callers to nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the order of options. When a field is null, the writer's
        // serializeNulls setting decides whether its key appears in the output at all.
        writer.beginObject()
        writer.name("associatedPois")
        nullableListOfStringAdapter.toJson(writer, value_.associatedPois)
        writer.name("beacons")
        nullableListOfBeaconInfoAdapter.toJson(writer, value_.beacons)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("details")
        nullableListOfDetailAdapter.toJson(writer, value_.details)
        writer.name("externalLink")
        nullableExternalLinkAdapter.toJson(writer, value_.externalLink)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("idMap")
        nullableMapAdapter.toJson(writer, value_.idMap)
        writer.name("images")
        nullableListOfImageAdapter.toJson(writer, value_.images)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("layoutType")
        nullableStringAdapter.toJson(writer, value_.layoutType)
        writer.name("location")
        nullableLocationAdapter.toJson(writer, value_.location)
        writer.name("position")
        nullablePositionAdapter.toJson(writer, value_.position)
        writer.name("products")
        nullableListOfProductAdapter.toJson(writer, value_.products)
        writer.name("status")
        nullablePOICurrentStatusAdapter.toJson(writer, value_.status)
        writer.name("sticker")
        nullableStickerAdapter.toJson(writer, value_.sticker)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("tags")
        nullableListOfTagValueResultAdapter.toJson(writer, value_.tags)
        writer.name("technologies")
        nullableListOfLocationTechnologyAdapter.toJson(writer, value_.technologies)
        writer.name("thumbnailImages")
        nullableListOfImageAdapter.toJson(writer, value_.thumbnailImages)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
