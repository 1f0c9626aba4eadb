/*
 * Reads and writes a PartialEvent2 as a JSON object with the keys eventId and scheduleInstances.
 * Each value goes through an adapter fetched from the Moshi instance when the adapter is built.
 * fromJson stores the fields in nullable locals in whatever order the keys arrive, and builds the
 * object only after the closing brace. Both keys are therefore required, and neither may be JSON
 * null. toJson always writes both keys in a fixed order.
 */
package com.renvodex.android.te2.events.events2.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PartialEvent2JsonAdapter(moshi: Moshi) : JsonAdapter<PartialEvent2>() {
    /**
     * selectName returns the position of a key in this list, so 0 means eventId and 1 means
     * scheduleInstances; reordering the names means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("eventId", "scheduleInstances")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "eventId")

    private val listOfPartialSchedule2Adapter: JsonAdapter<List<PartialSchedule2>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    PartialSchedule2::class.java), emptySet(), "scheduleInstances")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PartialEvent2").append(')')
    }

    override fun fromJson(reader: JsonReader): PartialEvent2 {
        var eventId: String? = null
        var scheduleInstances: List<PartialSchedule2>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and is skipped together with its value; a known key that
            // appears twice overwrites the earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> {
                    val _v = stringAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("eventId", "eventId", reader)
                    }
                    eventId = _v
                }
                1 -> {
                    val _v = listOfPartialSchedule2Adapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("scheduleInstances", "scheduleInstances", reader)
                    }
                    scheduleInstances = _v
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key missing from the input leaves its local null and throws here; for example,
        // {"eventId":"a"} fails on scheduleInstances.
        return PartialEvent2(
                eventId = eventId ?: throw Util.missingProperty("eventId", "eventId",
                    reader),
                scheduleInstances = scheduleInstances ?: throw
                Util.missingProperty("scheduleInstances", "scheduleInstances", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PartialEvent2?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("eventId")
        stringAdapter.toJson(writer, value_.eventId)
        writer.name("scheduleInstances")
        listOfPartialSchedule2Adapter.toJson(writer, value_.scheduleInstances)
        writer.endObject()
    }
}
