/*
 * Reads and writes InfoDetailItem as a JSON object with intro and sections keys, delegating each
 * value to adapters obtained from Moshi. fromJson builds the item through its no-argument
 * constructor, then assigns only the keys that appeared, so absent keys keep the constructor's
 * defaults.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InfoDetailItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InfoDetailItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("intro", "sections")
    private val nullableIntroAdapter: JsonAdapter<Intro?> = moshi.adapter(Intro::class.java, emptySet(), "intro")
    private val nullableListOfSectionAdapter: JsonAdapter<List<Section>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Section::class.java),
        emptySet(), "sections")

    override fun toString(): String {
        return "GeneratedJsonAdapter(InfoDetailItem)"
    }

    override fun fromJson(reader: JsonReader): InfoDetailItem {
        var intro: Intro? = null
        var sections: List<Section>? = null
        // The flags separate an absent key from an explicit null: {"intro":null} sets intro to
        // null, while {} leaves whatever InfoDetailItem() assigns.
        var isSectionsSet = false
        var isIntroSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isIntroSet = true
                    intro = nullableIntroAdapter.fromJson(reader)
                }
                1 -> {
                    isSectionsSet = true
                    sections = nullableListOfSectionAdapter.fromJson(reader)
                }
                -1 -> {
                    // selectName returns -1 for names outside options; skipping both name and
                    // value keeps the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = InfoDetailItem()
        result.intro = if (isIntroSet) intro else result.intro
        result.sections = if (isSectionsSet) sections else result.sections
        return result
    }

    override fun toJson(writer: JsonWriter, value: InfoDetailItem?) {
        // A null item is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("intro")
        nullableIntroAdapter.toJson(writer, value.intro)
        writer.name("sections")
        nullableListOfSectionAdapter.toJson(writer, value.sections)
        writer.endObject()
    }
}
