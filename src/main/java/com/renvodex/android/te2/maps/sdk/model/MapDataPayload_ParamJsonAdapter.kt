/*
 * Converts MapDataPayload.Param to and from a JSON object holding one required member,
 * positionMarkers, which is a JSON array of PositionMarker values. The list is read and written by
 * a List adapter that Moshi builds from the parameterized type List<PositionMarker>, and that
 * adapter handles each element with whatever adapter Moshi has for PositionMarker.
 */
package com.renvodex.android.te2.maps.sdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapDataPayload_ParamJsonAdapter(moshi: Moshi) : JsonAdapter<MapDataPayload.Param>() {
    private val options: JsonReader.Options = JsonReader.Options.of("positionMarkers")

    /**
     * An empty array is valid and yields an empty list; only a null or absent member is refused.
     */
    private val listOfPositionMarkerAdapter: JsonAdapter<List<PositionMarker>> = moshi.adapter(Types.newParameterizedType(List::class.java, PositionMarker::class.java), emptySet(), "positionMarkers")

    override fun toString(): String = StringBuilder(42).append("GeneratedJsonAdapter(").append("MapDataPayload.Param").append(')').toString()

    override fun fromJson(reader: JsonReader): MapDataPayload.Param {
        reader.beginObject()
        var positionMarkers: List<PositionMarker>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> positionMarkers = listOfPositionMarkerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("positionMarkers", "positionMarkers", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Unknown keys have already been skipped inside the loop, so endObject only consumes the
        // closing brace.
        reader.endObject()
        return MapDataPayload.Param(
                positionMarkers = positionMarkers ?: throw Util.missingProperty("positionMarkers", "positionMarkers", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapDataPayload.Param?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("positionMarkers")
        listOfPositionMarkerAdapter.toJson(writer, value_.positionMarkers)
        writer.endObject()
    }
}
