/*
 * Converts MultiVenueGeofence to and from a JSON object with numeric lat, lon and radius, using
 * one Double adapter from Moshi for all three. Reading rejects an explicit JSON null for any of
 * them and ignores unknown keys. Absent keys stay at the defaults of a new MultiVenueGeofence.
 * Writing always emits all three keys in that order.
 */
package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MultiVenueGeofenceJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MultiVenueGeofence>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lon", "radius")

    private val doubleAdapter: JsonAdapter<Double> =
            moshi.adapter<Double>(Double::class.java, emptySet(), "lat")

    /**
     * Capacity 40 is the exact length: 21 for the prefix, 18 for MultiVenueGeofence and 1 for the
     * bracket.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MultiVenueGeofence").append(')') }

    override fun fromJson(reader: JsonReader): MultiVenueGeofence {
        var lat: Double? = null
        var lon: Double? = null
        var radius: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws a JsonDataException that names the field. A parsed
                    // value is therefore never null, and no _set flag is needed to tell null from
                    // absent.
                    lat = doubleAdapter.fromJson(reader) ?: throw (Util.unexpectedNull("lat", "lat",
                            reader))
                }
                1 -> {
                    lon = doubleAdapter.fromJson(reader) ?: throw (Util.unexpectedNull("lon", "lon",
                            reader))
                }
                2 -> {
                    radius = doubleAdapter.fromJson(reader) ?: throw (Util.unexpectedNull("radius",
                            "radius", reader))
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = MultiVenueGeofence()
        // If the key was missing, the elvis falls back to the value the constructor set. If a key
        // is repeated, its last value wins.
        result.lat = lat ?: result.lat
        result.lon = lon ?: result.lon
        result.radius = radius ?: result.radius
        return result
    }

    override fun toJson(writer: JsonWriter, value_: MultiVenueGeofence?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        doubleAdapter.toJson(writer, value_.lon)
        writer.name("radius")
        doubleAdapter.toJson(writer, value_.radius)
        writer.endObject()
    }
}
