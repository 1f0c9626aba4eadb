/*
 * Converts MultiVenuePlace to and from a JSON object with five keys. Beacons and location are
 * single nested objects, each handed to the adapter Moshi supplies for MultiVenueBeacon or
 * MultiVenueGeofence. BrandId, id and type are strings that share one String adapter. fromJson
 * reads keys in any order and skips unknown ones; only then does it build a MultiVenuePlace and
 * copy in the fields that appeared. toJson writes all five keys in the order of the options table.
 */
package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class MultiVenuePlaceJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MultiVenuePlace>() {
    /**
     * Indices 0 to 4 follow this order, and the when in fromJson dispatches on them. Adding a key
     * means adding both an entry here and a matching branch.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("beacons", "brandId", "id", "location", "type")

    private val nullableMultiVenueBeaconAdapter: JsonAdapter<MultiVenueBeacon?> =
            moshi.adapter<MultiVenueBeacon>(MultiVenueBeacon::class.java, emptySet(), "beacons")

    /**
     * One adapter is shared by brandId, id and type, since all three are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String>(String::class.java, emptySet(), "brandId")

    private val nullableMultiVenueGeofenceAdapter: JsonAdapter<MultiVenueGeofence?> =
            moshi.adapter<MultiVenueGeofence>(MultiVenueGeofence::class.java, emptySet(),
                    "location")

    /**
     * Capacity 37 is the exact length: 21 for the prefix, 15 for MultiVenuePlace and 1 for the
     * bracket.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("MultiVenuePlace").append(')') }

    override fun fromJson(reader: JsonReader): MultiVenuePlace {
        var beacons: MultiVenueBeacon? = null
        var brandId: String? = null
        var id: String? = null
        var location: MultiVenueGeofence? = null
        var type: String? = null
        // Each flag records that its key was present, even with a JSON null. Without the flags, a
        // null value and a missing key would both leave the default in place.
        var beacons_set = false
        var brandId_set = false
        var id_set = false
        var location_set = false
        var type_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If a nested object fails to parse, the exception propagates out of fromJson
                    // before any MultiVenuePlace is created.
                    beacons = nullableMultiVenueBeaconAdapter.fromJson(reader)
                    beacons_set = true
                }
                1 -> {
                    brandId = nullableStringAdapter.fromJson(reader)
                    brandId_set = true
                }
                2 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    id_set = true
                }
                3 -> {
                    location = nullableMultiVenueGeofenceAdapter.fromJson(reader)
                    location_set = true
                }
                4 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    type_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = MultiVenuePlace()
        // Present keys overwrite the default, even with null. For example, {"id":null} gives id =
        // null, while {} leaves id as MultiVenuePlace() set it.
        result.beacons = if (beacons_set == true) beacons else result.beacons
        result.brandId = if (brandId_set == true) brandId else result.brandId
        result.id = if (id_set == true) id else result.id
        result.location = if (location_set == true) location else result.location
        result.type = if (type_set == true) type else result.type
        return result
    }

    override fun toJson(writer: JsonWriter, value_: MultiVenuePlace?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("beacons")
        nullableMultiVenueBeaconAdapter.toJson(writer, value_.beacons)
        writer.name("brandId")
        nullableStringAdapter.toJson(writer, value_.brandId)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("location")
        nullableMultiVenueGeofenceAdapter.toJson(writer, value_.location)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
