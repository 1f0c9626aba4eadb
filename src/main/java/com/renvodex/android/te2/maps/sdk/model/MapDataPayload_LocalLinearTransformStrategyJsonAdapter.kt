/*
 * Converts MapDataPayload.LocalLinearTransformStrategy to and from a JSON object whose only
 * recognised member is params, a MapDataPayload.Param read and written by the adapter Moshi
 * returns for that type. Any other key is skipped on read, and params must be present and non-null
 * or reading fails.
 */
package com.renvodex.android.te2.maps.sdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapDataPayload_LocalLinearTransformStrategyJsonAdapter(moshi: Moshi) : JsonAdapter<MapDataPayload.LocalLinearTransformStrategy>() {
    private val options: JsonReader.Options = JsonReader.Options.of("params")

    private val paramAdapter: JsonAdapter<MapDataPayload.Param> = moshi.adapter(MapDataPayload.Param::class.java, emptySet(), "params")

    override fun toString(): String = StringBuilder(65).append("GeneratedJsonAdapter(").append("MapDataPayload.LocalLinearTransformStrategy").append(')').toString()

    override fun fromJson(reader: JsonReader): MapDataPayload.LocalLinearTransformStrategy {
        reader.beginObject()
        var params: MapDataPayload.Param? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If params is given twice, the second object replaces the first.
                0 -> params = paramAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params", "params", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} reaches this point with params still null and throws a
        // missing-property error.
        return MapDataPayload.LocalLinearTransformStrategy(
                params = params ?: throw Util.missingProperty("params", "params", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapDataPayload.LocalLinearTransformStrategy?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("params")
        // Only params is written, so unknown keys skipped while reading are lost on a round trip.
        paramAdapter.toJson(writer, value_.params)
        writer.endObject()
    }
}
