/*
 * Converts MapDataPayload.Entrance to and from a JSON object with three required members: location
 * as a LatLon, mapId as a string and position as a Position. fromJson collects the members in any
 * order into nullable locals, skips unknown keys, and constructs the Entrance only once the object
 * is closed. toJson writes location, mapId and position in that fixed order.
 */
package com.renvodex.android.te2.maps.sdk.model

import com.renvodex.te2.core.model.Position
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapDataPayload_EntranceJsonAdapter(moshi: Moshi) : JsonAdapter<MapDataPayload.Entrance>() {
    /**
     * The index order here (location 0, mapId 1, position 2) is what the when branches in fromJson
     * match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("location", "mapId", "position")

    private val latLonAdapter: JsonAdapter<LatLon> = moshi.adapter(LatLon::class.java, emptySet(), "location")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "mapId")

    private val positionAdapter: JsonAdapter<Position> = moshi.adapter(Position::class.java, emptySet(), "position")

    override fun toString(): String = StringBuilder(45).append("GeneratedJsonAdapter(").append("MapDataPayload.Entrance").append(')').toString()

    override fun fromJson(reader: JsonReader): MapDataPayload.Entrance {
        reader.beginObject()
        var location: LatLon? = null
        var mapId: String? = null
        var position: Position? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> location = latLonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
                // An empty string is accepted for mapId; only a JSON null or a missing key is
                // rejected.
                1 -> mapId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId", "mapId", reader)
                2 -> position = positionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing members are reported in argument order, so an object lacking both location and
        // mapId reports location.
        return MapDataPayload.Entrance(
                location = location ?: throw Util.missingProperty("location", "location", reader),
                mapId = mapId ?: throw Util.missingProperty("mapId", "mapId", reader),
                position = position ?: throw Util.missingProperty("position", "position", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapDataPayload.Entrance?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // beginObject comes before the names so that every member lands in a single object, and
        // each name call must stay directly followed by its value.
        writer.beginObject()
        writer.name("location")
        latLonAdapter.toJson(writer, value_.location)
        writer.name("mapId")
        stringAdapter.toJson(writer, value_.mapId)
        writer.name("position")
        positionAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
