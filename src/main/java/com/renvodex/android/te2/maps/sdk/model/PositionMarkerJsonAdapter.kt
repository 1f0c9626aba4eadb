/*
 * Converts PositionMarker values to and from a JSON object with the keys latLon, position and
 * accuracy, passing each value to an adapter taken from the supplied Moshi instance. fromJson
 * reads the keys in any order into locals and builds the marker only after the object closes.
 * toJson writes the three keys in a fixed order. latLon and position must be present and non-null,
 * while accuracy may be absent or null.
 */
package com.renvodex.android.te2.maps.sdk.model

import com.renvodex.te2.core.model.Position
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PositionMarkerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PositionMarker>() {
    /**
     * The index of each name here is the branch number used in fromJson (0 latLon, 1 position, 2
     * accuracy), so reordering this list changes which field a key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("latLon", "position",
            "accuracy")

    private val latLonAdapter: JsonAdapter<LatLon> = moshi.adapter(LatLon::class.java, emptySet(),
            "latLon")

    private val positionAdapter: JsonAdapter<Position> = moshi.adapter(Position::class.java,
            emptySet(), "position")

    /**
     * The boxed Double type is requested so that Moshi hands back an adapter that accepts JSON
     * null and returns Kotlin null for it.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "accuracy")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PositionMarker").append(')')
    }

    override fun fromJson(reader: JsonReader): PositionMarker {
        var latLon: LatLon? = null
        var position: Position? = null
        var accuracy: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null fails here at once, which gives a different error from a
                    // key that is absent; absent keys are caught only after the loop.
                    latLon = latLonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latLon",
                            "latLon", reader)
                }
                1 -> {
                    position = positionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
                            "position", reader)
                }
                // If the key repeats, the last value wins; a missing key or a null value leaves
                // accuracy null.
                2 -> accuracy = nullableDoubleAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key and its whole value are consumed so the reader stays
                    // positioned at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"latLon":{…}} with no position throws missingProperty for position here,
        // after endObject has already run.
        return PositionMarker(
                latLon = latLon ?: throw Util.missingProperty("latLon", "latLon", reader),
                position = position ?: throw Util.missingProperty("position", "position", reader),
                accuracy = accuracy)
    }

    /**
     * A null marker is refused, so callers writing optional markers must use a nullSafe wrapper
     * around this adapter.
     */
    override fun toJson(writer: JsonWriter, value_: PositionMarker?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latLon")
        latLonAdapter.toJson(writer, value_.latLon)
        writer.name("position")
        positionAdapter.toJson(writer, value_.position)
        writer.name("accuracy")
        // A null accuracy goes to the nullable adapter as a JSON null; whether the key then
        // appears depends on the writer's serializeNulls setting.
        nullableDoubleAdapter.toJson(writer, value_.accuracy)
        writer.endObject()
    }
}
