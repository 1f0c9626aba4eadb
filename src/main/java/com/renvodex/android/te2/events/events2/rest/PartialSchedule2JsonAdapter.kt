/*
 * Converts PartialSchedule2 to and from a JSON object with the keys start, end and isFullDay. One
 * Date adapter from Moshi serves both start and end, and a Boolean adapter serves isFullDay. The
 * JSON form of a Date is whatever the Date adapter registered on that Moshi instance produces.
 * fromJson collects values into nullable locals in any key order and builds the object only after
 * endObject, so every key must be present and non-null.
 */
package com.renvodex.android.te2.events.events2.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class PartialSchedule2JsonAdapter(moshi: Moshi) : JsonAdapter<PartialSchedule2>() {
    private val options: JsonReader.Options = JsonReader.Options.of("start", "end", "isFullDay")

    private val dateAdapter: JsonAdapter<Date> =
            moshi.adapter(Date::class.java, emptySet(), "start")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "isFullDay")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PartialSchedule2").append(')')
    }

    override fun fromJson(reader: JsonReader): PartialSchedule2 {
        var start: Date? = null
        var end: Date? = null
        var isFullDay: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options (0 for start, 1 for end, 2 for
            // isFullDay), or -1 for any other key, which is then skipped along with its value.
            when (reader.selectName(options)) {
                0 -> {
                    val _v = dateAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("start", "start", reader)
                    }
                    start = _v
                }
                1 -> {
                    val _v = dateAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("end", "end", reader)
                    }
                    end = _v
                }
                2 -> {
                    val _v = booleanAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("isFullDay", "isFullDay", reader)
                    }
                    isFullDay = _v
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws here; for example, an object holding only start and end fails on
        // isFullDay, because the flag has no default of false.
        return PartialSchedule2(
                start = start ?: throw Util.missingProperty("start", "start", reader),
                end = end ?: throw Util.missingProperty("end", "end", reader),
                isFullDay = isFullDay ?: throw Util.missingProperty("isFullDay", "isFullDay",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PartialSchedule2?) {
        // Null is refused rather than written as JSON null; a caller that needs null output has to
        // wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        dateAdapter.toJson(writer, value_.start)
        writer.name("end")
        dateAdapter.toJson(writer, value_.end)
        writer.name("isFullDay")
        booleanAdapter.toJson(writer, value_.isFullDay)
        writer.endObject()
    }
}
