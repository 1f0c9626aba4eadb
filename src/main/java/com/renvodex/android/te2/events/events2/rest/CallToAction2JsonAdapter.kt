/*
 * Turns a JSON object into CallToAction2 and back with Moshi, matching keys against a fixed name
 * table and handing every value to one shared nullable-string adapter. No key is required:
 * fromJson leaves absent keys null and skips unknown ones, while toJson hands all five properties
 * to the writer in a fixed order.
 */
package com.renvodex.android.te2.events.events2.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CallToAction2JsonAdapter(
    moshi: Moshi
) : JsonAdapter<CallToAction2>() {
    /**
     * selectName returns a key's index in this table, and that index picks the when branch in
     * fromJson, so reordering names here means renumbering the branches; for example "menuId"
     * yields 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label", "link", "title",
            "menuId", "appNav")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "label")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("CallToAction2").append(')')
    }

    /**
     * If a key appears twice, the later value wins because each branch just reassigns its local.
     */
    override fun fromJson(reader: JsonReader): CallToAction2 {
        var label: String? = null
        var link: String? = null
        var title: String? = null
        var menuId: String? = null
        var appNav: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> label = nullableStringAdapter.fromJson(reader)
                1 -> link = nullableStringAdapter.fromJson(reader)
                2 -> title = nullableStringAdapter.fromJson(reader)
                3 -> menuId = nullableStringAdapter.fromJson(reader)
                4 -> appNav = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the entire value, nested arrays or objects included, so
                    // the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CallToAction2(
            label = label,
            link = link,
            title = title,
            menuId = menuId,
            appNav = appNav
        )
    }

    override fun toJson(writer: JsonWriter, value_: CallToAction2?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("menuId")
        nullableStringAdapter.toJson(writer, value_.menuId)
        writer.name("appNav")
        nullableStringAdapter.toJson(writer, value_.appNav)
        writer.endObject()
    }
}
