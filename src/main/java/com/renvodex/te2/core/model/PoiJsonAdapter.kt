/*
 * Converts Poi objects to and from JSON with Moshi, using nested adapters obtained once from the
 * Moshi instance at construction. Reading matches each key against a fixed name table and stores
 * the value in a local. For every defaulted property that appears, it also clears one bit of an
 * int mask. The mask then decides between calling the Poi constructor directly and calling,
 * through a cached reflective lookup, the constructor variant that fills in declared defaults. The
 * menus property is not a constructor parameter and is assigned after construction; writing emits
 * every property in the name table's order.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Covers the casts of nullable list locals to their non-null types in the direct-constructor
 * branch.
 */
@Suppress("UNCHECKED_CAST")
class PoiJsonAdapter(moshi: Moshi) : JsonAdapter<Poi>() {

    /**
     * Holds the defaults-aware constructor, looked up on the first read that lacks a defaulted key
     * and reused afterwards. Volatile makes a stored value visible to other threads; threads
     * racing on null each look it up and store equivalent results.
     */
    @Volatile
    private var constructorRef: Constructor<Poi>? = null

    /**
     * The position of each name is the index that selectName returns. For keys 1 to 25 it is also
     * the mask bit that key clears, so reordering this list means changing the when branches and
     * hex masks together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "type", "markerIcon", "image", "description", "label", "subtitle",
            "status", "externalLink", "idMap", "beacons", "technologies", "images", "thumbnailImages",
            "action", "products", "associatedPois", "details", "tags", "position", "location",
            "menuUrl", "layoutType", "sticker", "operationalStatus", "menus")

    /**
     * Used only for id. The trailing argument is just the property name Moshi quotes if it cannot
     * supply an adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    /**
     * Shared by every nullable String property (type, description, label, subtitle, menuUrl,
     * layoutType, operationalStatus as well), despite being labelled name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "name")

    private val nullableIconAdapter: JsonAdapter<Icon?> =
        moshi.adapter<Icon?>(Icon::class.java, emptySet(), "markerIcon")

    private val nullableImageAdapter: JsonAdapter<Image?> =
        moshi.adapter<Image?>(Image::class.java, emptySet(), "image")

    private val nullableStatusAdapter: JsonAdapter<Status?> =
        moshi.adapter<Status?>(Status::class.java, emptySet(), "status")

    private val nullableExternalLinkAdapter: JsonAdapter<ExternalLink?> =
        moshi.adapter<ExternalLink?>(ExternalLink::class.java, emptySet(), "externalLink")

    /**
     * Requested with the raw Map class, so no key or value element types are given to Moshi.
     */
    private val nullableMapAdapter: JsonAdapter<Map<*, *>?> =
        moshi.adapter<Map<*, *>?>(Map::class.java, emptySet(), "idMap")

    /**
     * These non-null list adapters back fields that fromJson refuses to set to null.
     * listOfImageAdapter below serves both images and thumbnailImages.
     */
    private val listOfBeaconInfoAdapter: JsonAdapter<List<BeaconInfo>> =
        moshi.adapter<List<BeaconInfo>>(Types.newParameterizedType(List::class.java, BeaconInfo::class.java), emptySet(), "beacons")

    private val listOfLocationTechnologyAdapter: JsonAdapter<List<LocationTechnology>> =
        moshi.adapter<List<LocationTechnology>>(Types.newParameterizedType(List::class.java, LocationTechnology::class.java), emptySet(), "technologies")

    private val listOfImageAdapter: JsonAdapter<List<Image>> =
        moshi.adapter<List<Image>>(Types.newParameterizedType(List::class.java, Image::class.java), emptySet(), "images")

    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter<Action?>(Action::class.java, emptySet(), "action")

    private val listOfProductAdapter: JsonAdapter<List<Product>> =
        moshi.adapter<List<Product>>(Types.newParameterizedType(List::class.java, Product::class.java), emptySet(), "products")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "associatedPois")

    private val listOfDetailAdapter: JsonAdapter<List<Detail>> =
        moshi.adapter<List<Detail>>(Types.newParameterizedType(List::class.java, Detail::class.java), emptySet(), "details")

    private val mutableListOfTagAdapter: JsonAdapter<MutableList<Tag>> =
        moshi.adapter<MutableList<Tag>>(Types.newParameterizedType(MutableList::class.java, Tag::class.java), emptySet(), "tags")

    private val nullablePositionAdapter: JsonAdapter<Position?> =
        moshi.adapter<Position?>(Position::class.java, emptySet(), "position")

    private val nullableLocationAdapter: JsonAdapter<Location?> =
        moshi.adapter<Location?>(Location::class.java, emptySet(), "location")

    private val nullableStickerAdapter: JsonAdapter<Sticker?> =
        moshi.adapter<Sticker?>(Sticker::class.java, emptySet(), "sticker")

    /**
     * The only nullable list adapter, matching the menus branch in fromJson, which stores a JSON
     * null without error.
     */
    private val nullableListOfMenuAdapter: JsonAdapter<List<Menu>?> =
        moshi.adapter<List<Menu>?>(Types.newParameterizedType(List::class.java, Menu::class.java), emptySet(), "menus")

    /**
     * Returns a fixed label naming Poi; the builder capacity of 25 equals that label's length.
     */
    override fun toString(): String =
        buildString(25) {
            append("GeneratedJsonAdapter(").append("Poi").append(')')
        }

    /**
     * Reads one JSON object into a Poi. Unknown keys are skipped, and a repeated key keeps its
     * last value. A missing or null id fails, as does a JSON null for any non-null list. Other
     * absent keys take Poi's declared defaults.
     */
    override fun fromJson(reader: JsonReader): Poi {
        // All 32 bits start set, and bits 1 to 25 are cleared as the matching keys are read. Bit 0
        // (id) and bits 26 to 31 are never touched, so the all-present value is 0xfc000001, not 0.
        var mask0 = -1

        var id: String? = null
        var name: String? = null
        var type: String? = null
        var markerIcon: Icon? = null
        var image: Image? = null
        var description: String? = null
        var label: String? = null
        var subtitle: String? = null
        var status: Status? = null
        var externalLink: ExternalLink? = null
        var idMap: Map<*, *>? = null
        var beacons: List<BeaconInfo>? = null
        var technologies: List<LocationTechnology>? = null
        var images: List<Image>? = null
        var thumbnailImages: List<Image>? = null
        var action: Action? = null
        var products: List<Product>? = null
        var associatedPois: List<String>? = null
        var details: List<Detail>? = null
        var tags: MutableList<Tag>? = null
        var position: Position? = null
        var location: Location? = null
        var menuUrl: String? = null
        var layoutType: String? = null
        var sticker: Sticker? = null
        var operationalStatus: String? = null
        var menus: List<Menu>? = null

        // Needed because menus has no mask bit; it separates an explicit JSON null from an absent
        // key.
        var menusIsSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields the key's index in options, or -1 without consuming the name when
            // the key is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id throws here; a missing id is caught only when the Poi is
                    // built.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffd is every bit but bit 1. Clearing it records that name was
                    // supplied, even as null, so the default is not substituted.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    markerIcon = nullableIconAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    image = nullableImageAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    status = nullableStatusAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    externalLink = nullableExternalLinkAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    idMap = nullableMapAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    // A JSON null list is rejected rather than replaced by the default, so this
                    // bit is cleared only after a real list is read.
                    beacons = listOfBeaconInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beacons", "beacons", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    technologies = listOfLocationTechnologyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("technologies", "technologies", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    images = listOfImageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images", "images", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    thumbnailImages = listOfImageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumbnailImages", "thumbnailImages", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    products = listOfProductAdapter.fromJson(reader) ?: throw Util.unexpectedNull("products", "products", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    associatedPois = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("associatedPois", "associatedPois", reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    details = listOfDetailAdapter.fromJson(reader) ?: throw Util.unexpectedNull("details", "details", reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    tags = mutableListOfTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags", reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    position = nullablePositionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    location = nullableLocationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    menuUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    layoutType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    sticker = nullableStickerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    operationalStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    // Sets no mask bit; menusIsSet records presence so that even a null read here
                    // overrides the constructed value.
                    menus = nullableListOfMenuAdapter.fromJson(reader)
                    menusIsSet = true
                }
                -1 -> {
                    // The unmatched name is still pending after selectName, so the name and its
                    // value are both skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every defaulted property was present, so the primary constructor can be used directly
        val localPoi = if (mask0 == 0xfc000001.toInt()) {
            // Example: a payload with all 27 keys clears bits 1 to 25, leaving 0xfc000001, so this
            // branch runs. The in-loop null checks leave every list local non-null here, which the
            // casts below rely on.
            Poi(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
                type = type,
                markerIcon = markerIcon,
                image = image,
                description = description,
                label = label,
                subtitle = subtitle,
                status = status,
                externalLink = externalLink,
                idMap = idMap,
                beacons = beacons as List<BeaconInfo>,
                technologies = technologies as List<LocationTechnology>,
                images = images as List<Image>,
                thumbnailImages = thumbnailImages as List<Image>,
                action = action,
                products = products as List<Product>,
                associatedPois = associatedPois as List<String>,
                details = details as List<Detail>,
                tags = tags as MutableList<Tag>,
                position = position,
                location = location,
                menuUrl = menuUrl,
                layoutType = layoutType,
                sticker = sticker,
                operationalStatus = operationalStatus
            )
        } else {
            // Missing properties are filled in by the synthetic defaults constructor
            val localConstructor: Constructor<Poi> = this.constructorRef ?: Poi::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, Icon::class.java, Image::class.java,
                String::class.java, String::class.java, String::class.java, Status::class.java, ExternalLink::class.java,
                Map::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
                Action::class.java, List::class.java, List::class.java, List::class.java,
                MutableList::class.java, Position::class.java, Location::class.java, String::class.java,
                String::class.java, Sticker::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // A set mask bit tells this constructor to use that parameter's declared default.
            // Example: with only id and name present, mask0 is 0xfffffffd, so name keeps the value
            // read and type and every later defaulted parameter take defaults. The final null
            // fills the marker parameter in the lookup signature.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name, type, markerIcon, image, description, label, subtitle, status, externalLink, idMap, beacons,
                technologies, images, thumbnailImages, action, products, associatedPois, details, tags,
                position, location, menuUrl, layoutType, sticker, operationalStatus, mask0, null
            )
        }
        // Runs on both branches: a present menus key, even with a null value, replaces the value,
        // while an absent key keeps what the constructed Poi holds.
        localPoi.menus = if (menusIsSet) menus else localPoi.menus
        return localPoi
    }

    /**
     * Writes all properties in options order. Null values go through nullable adapters, so whether
     * they appear as JSON null depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: Poi?) {
        // A null root is refused; callers that need to write null must use the nullSafe() wrapper
        // the message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)

        writer.name("markerIcon")
        nullableIconAdapter.toJson(writer, value_.markerIcon)

        writer.name("image")
        nullableImageAdapter.toJson(writer, value_.image)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)

        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)

        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)

        writer.name("status")
        nullableStatusAdapter.toJson(writer, value_.status)

        writer.name("externalLink")
        nullableExternalLinkAdapter.toJson(writer, value_.externalLink)

        writer.name("idMap")
        nullableMapAdapter.toJson(writer, value_.idMap)

        writer.name("beacons")
        listOfBeaconInfoAdapter.toJson(writer, value_.beacons)

        writer.name("technologies")
        listOfLocationTechnologyAdapter.toJson(writer, value_.technologies)

        writer.name("images")
        listOfImageAdapter.toJson(writer, value_.images)

        writer.name("thumbnailImages")
        listOfImageAdapter.toJson(writer, value_.thumbnailImages)

        writer.name("action")
        nullableActionAdapter.toJson(writer, value_.action)

        writer.name("products")
        listOfProductAdapter.toJson(writer, value_.products)

        writer.name("associatedPois")
        listOfStringAdapter.toJson(writer, value_.associatedPois)

        writer.name("details")
        listOfDetailAdapter.toJson(writer, value_.details)

        writer.name("tags")
        mutableListOfTagAdapter.toJson(writer, value_.tags)

        writer.name("position")
        nullablePositionAdapter.toJson(writer, value_.position)

        writer.name("location")
        nullableLocationAdapter.toJson(writer, value_.location)

        writer.name("menuUrl")
        nullableStringAdapter.toJson(writer, value_.menuUrl)

        writer.name("layoutType")
        nullableStringAdapter.toJson(writer, value_.layoutType)

        writer.name("sticker")
        nullableStickerAdapter.toJson(writer, value_.sticker)

        writer.name("operationalStatus")
        nullableStringAdapter.toJson(writer, value_.operationalStatus)

        writer.name("menus")
        nullableListOfMenuAdapter.toJson(writer, value_.menus)

        writer.endObject()
    }
}
