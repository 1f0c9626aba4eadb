/*
 * Converts a MapDataPayload to and from a JSON object with five required members: entrance, image,
 * localLinearTransformStrategy, mapGrid and stepsPerMin. The nested values are read and written by
 * adapters that the supplied Moshi returns for their types, fetched once at construction and
 * reused for every call. fromJson fills five nullable locals in any key order and builds the
 * payload only after the closing brace. toJson writes the members back in one fixed order. Each
 * call processes exactly one JSON object.
 */
package com.renvodex.android.te2.maps.sdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapDataPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<MapDataPayload>() {
    /**
     * selectName returns the position of a matched name in this list, so the order here must stay
     * in step with the branch numbers 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("entrance", "image",
            "localLinearTransformStrategy", "mapGrid", "stepsPerMin")

    private val entranceAdapter: JsonAdapter<MapDataPayload.Entrance> = moshi.adapter(MapDataPayload.Entrance::class.java, emptySet(), "entrance")

    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java, emptySet(), "image")

    private val localLinearTransformStrategyAdapter: JsonAdapter<MapDataPayload.LocalLinearTransformStrategy> = moshi.adapter(MapDataPayload.LocalLinearTransformStrategy::class.java, emptySet(), "localLinearTransformStrategy")

    /**
     * mapGrid is a JSON array of integer arrays: for example [[0,1],[1,1]] becomes an Array
     * holding two IntArrays, and nothing checks that the rows have equal length.
     */
    private val arrayOfIntArrayAdapter: JsonAdapter<Array<IntArray>> = moshi.adapter(Types.arrayOf(IntArray::class.java), emptySet(), "mapGrid")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "stepsPerMin")

    override fun toString(): String = StringBuilder(36).append("GeneratedJsonAdapter(").append("MapDataPayload").append(')').toString()

    override fun fromJson(reader: JsonReader): MapDataPayload {
        reader.beginObject()
        var entrance: MapDataPayload.Entrance? = null
        var image: Image? = null
        var localLinearTransformStrategy: MapDataPayload.LocalLinearTransformStrategy? = null
        var mapGrid: Array<IntArray>? = null
        var stepsPerMin: Int? = null
        // A key that appears twice overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a known member fails at once, naming the member and
                // the reader path.
                0 -> entrance = entranceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entrance", "entrance", reader)
                1 -> image = imageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image", reader)
                2 -> localLinearTransformStrategy = localLinearTransformStrategyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localLinearTransformStrategy", "localLinearTransformStrategy", reader)
                3 -> mapGrid = arrayOfIntArrayAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapGrid", "mapGrid", reader)
                4 -> stepsPerMin = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stepsPerMin", "stepsPerMin", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A member that never appeared leaves its local null and fails here, after endObject; when
        // several are absent, the first one in this argument order is the one reported.
        return MapDataPayload(
                entrance = entrance ?: throw Util.missingProperty("entrance", "entrance", reader),
                image = image ?: throw Util.missingProperty("image", "image", reader),
                localLinearTransformStrategy = localLinearTransformStrategy ?:
                        throw Util.missingProperty("localLinearTransformStrategy", "localLinearTransformStrategy", reader),
                mapGrid = mapGrid ?: throw Util.missingProperty("mapGrid", "mapGrid", reader),
                stepsPerMin = stepsPerMin ?: throw Util.missingProperty("stepsPerMin", "stepsPerMin", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapDataPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("entrance")
        entranceAdapter.toJson(writer, value_.entrance)
        writer.name("image")
        imageAdapter.toJson(writer, value_.image)
        writer.name("localLinearTransformStrategy")
        localLinearTransformStrategyAdapter.toJson(writer, value_.localLinearTransformStrategy)
        writer.name("mapGrid")
        arrayOfIntArrayAdapter.toJson(writer, value_.mapGrid)
        writer.name("stepsPerMin")
        intAdapter.toJson(writer, value_.stepsPerMin)
        writer.endObject()
    }
}
