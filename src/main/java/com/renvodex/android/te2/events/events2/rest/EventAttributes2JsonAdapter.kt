/*
 * Converts EventAttributes2 to and from a three-key JSON object. label and images may be absent or
 * null, but value must be present and non-null. Each key's index in options picks a when branch in
 * fromJson, values go to nested Moshi adapters created once per adapter instance, and the object
 * is built after endObject, so a missing value is reported only after all keys are read.
 */
package com.renvodex.android.te2.events.events2.rest

import com.renvodex.te2.core.model.Image2
import com.renvodex.te2.core.model.LabelHolder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventAttributes2JsonAdapter(
        moshi: Moshi
) : JsonAdapter<EventAttributes2>() {
    private val options: JsonReader.Options = JsonReader.Options.of("label", "value",
            "images")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "label")

    /**
     * Non-null list type: value is required, so fromJson rejects both an explicit null and an
     * absent key.
     */
    private val listOfLabelHolderAdapter: JsonAdapter<List<LabelHolder>> = moshi.adapter(Types.newParameterizedType(List::class.java, LabelHolder::class.java),
            emptySet(), "value")

    private val nullableListOfImage2Adapter: JsonAdapter<List<Image2>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Image2::class.java),
            emptySet(), "images")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("EventAttributes2").append(')')
    }

    override fun fromJson(reader: JsonReader): EventAttributes2 {
        var label: String? = null
        var value_: List<LabelHolder>? = null
        var images: List<Image2>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> label = nullableStringAdapter.fromJson(reader)
                // {"value": null} throws here with unexpectedNull; when the key never appears, the
                // check in the EventAttributes2 constructor call throws missingProperty instead.
                1 -> value_ = listOfLabelHolderAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("value__", "value", reader)
                2 -> images = nullableListOfImage2Adapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EventAttributes2(
                label = label,
                value = value_ ?: throw Util.missingProperty("value__", "value", reader),
                images = images
        )
    }

    override fun toJson(writer: JsonWriter, value_: EventAttributes2?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("value")
        // value is written with the non-null list adapter, matching the required property.
        listOfLabelHolderAdapter.toJson(writer, value_.value)
        writer.name("images")
        nullableListOfImage2Adapter.toJson(writer, value_.images)
        writer.endObject()
    }
}
