/*
 * Converts MultiVenueBeacon to and from a JSON object with the keys majors and uuid, handing each
 * value to an adapter taken from the given Moshi. Reading walks the object key by key, matches
 * names against a prebuilt options table, and builds a new MultiVenueBeacon at the end. Writing
 * emits both keys in a fixed order.
 */
package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class MultiVenueBeaconJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MultiVenueBeacon>() {
    /**
     * selectName returns the position of the name in this list, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("majors", "uuid")

    private val nullableIntArrayAdapter: JsonAdapter<IntArray?> =
            moshi.adapter<IntArray>(IntArray::class.java, emptySet(), "majors")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String>(String::class.java, emptySet(), "uuid")

    /**
     * Capacity 38 is the exact length of the result: 21 for the prefix, 16 for the type name and 1
     * for the bracket.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("MultiVenueBeacon").append(')') }

    override fun fromJson(reader: JsonReader): MultiVenueBeacon {
        var majors: IntArray? = null
        var uuid: String? = null
        // The _set flags tell an explicit JSON null apart from an absent key. A null overwrites
        // the default, while an absent key keeps whatever MultiVenueBeacon() starts with.
        var majors_set = false
        var uuid_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    majors = nullableIntArrayAdapter.fromJson(reader)
                    majors_set = true
                }
                1 -> {
                    uuid = nullableStringAdapter.fromJson(reader)
                    uuid_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = MultiVenueBeacon()
        result.majors = if (majors_set == true) majors else result.majors
        result.uuid = if (uuid_set == true) uuid else result.uuid
        return result
    }

    override fun toJson(writer: JsonWriter, value_: MultiVenueBeacon?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("majors")
        nullableIntArrayAdapter.toJson(writer, value_.majors)
        writer.name("uuid")
        nullableStringAdapter.toJson(writer, value_.uuid)
        writer.endObject()
    }
}
