/*
 * Converts Te2MapInfo values to and from a JSON object with the keys mapId, versions and default,
 * reading them into locals by matching each name against a prebuilt options table. All three keys
 * are required: an explicit null fails while the key is read, and a missing key fails once the
 * object is closed. toJson writes the same three keys in a fixed order. The versions list is
 * converted element by element through the adapter Moshi provides for Te2MapInfoVersion.
 */
package com.renvodex.android.te2.maps.sdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class Te2MapInfoJsonAdapter(moshi: Moshi) : JsonAdapter<Te2MapInfo>() {
    /**
     * The position of each name sets the branch number in fromJson: 0 is mapId, 1 is versions and
     * 2 is default.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mapId", "versions",
            "default")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mapId")

    /**
     * The parameterized List<Te2MapInfoVersion> type keeps the element type, so each array entry
     * is parsed as a Te2MapInfoVersion rather than as a generic map.
     */
    private val listOfTe2MapInfoVersionAdapter: JsonAdapter<List<Te2MapInfoVersion>> = moshi.adapter(Types.newParameterizedType(List::class.java, Te2MapInfoVersion::class.java), emptySet(),
            "versions")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "default")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Te2MapInfo").append(')') }

    override fun fromJson(reader: JsonReader): Te2MapInfo {
        var mapId: String? = null
        var versions: List<Te2MapInfoVersion>? = null
        var default: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated key overwrites the earlier value, and a JSON null throws
                    // unexpectedNull naming mapId.
                    mapId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId",
                            "mapId", reader)
                }
                1 -> {
                    versions = listOfTe2MapInfoVersionAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("versions", "versions", reader)
                }
                2 -> {
                    default = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("default",
                            "default", reader)
                }
                -1 -> {
                    // An unrecognised key is skipped together with its value, so extra fields in
                    // the payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so an empty object {} reports mapId as missing before
        // versions or default.
        return Te2MapInfo(
                mapId = mapId ?: throw Util.missingProperty("mapId", "mapId", reader),
                versions = versions ?: throw Util.missingProperty("versions", "versions", reader),
                default = default ?: throw Util.missingProperty("default", "default", reader))
    }

    /**
     * A null argument throws, so nullable values need a nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: Te2MapInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mapId")
        stringAdapter.toJson(writer, value_.mapId)
        writer.name("versions")
        // An empty list is written as [] and is read back as an empty list, not as a missing key.
        listOfTe2MapInfoVersionAdapter.toJson(writer, value_.versions)
        writer.name("default")
        booleanAdapter.toJson(writer, value_.default)
        writer.endObject()
    }
}
