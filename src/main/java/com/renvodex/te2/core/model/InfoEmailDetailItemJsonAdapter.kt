/*
 * Converts InfoEmailDetailItem to and from a JSON object with seven keys: five strings, an intro
 * and a list of sections. fromJson reads the keys in any order and remembers which ones appeared.
 * It then creates the item with its no-argument constructor and overwrites only those properties.
 * toJson writes all seven keys in a fixed order, each through the adapter matching its type.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InfoEmailDetailItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InfoEmailDetailItem>() {
    /**
     * The position of each name is the case number selectName returns in fromJson, so the two must
     * stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "subject", "to", "type",
        "intro", "sections")
    /**
     * One string adapter is shared by the five string keys id, label, subject, to and type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "id")
    private val nullableIntroAdapter: JsonAdapter<Intro?> = moshi.adapter(Intro::class.java, emptySet(),
        "intro")
    private val nullableListOfSectionAdapter: JsonAdapter<List<Section>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Section::class.java),
        emptySet(), "sections")

    override fun toString(): String {
        return "GeneratedJsonAdapter(InfoEmailDetailItem)"
    }

    override fun fromJson(reader: JsonReader): InfoEmailDetailItem {
        var id: String? = null
        var label: String? = null
        var subject: String? = null
        var to: String? = null
        var type: String? = null
        var intro: Intro? = null
        var sections: List<Section>? = null
        // Each flag marks that its key was present, even with a null value; a key that appears
        // twice is read twice and the last value wins.
        var isIdSet = false
        var isLabelSet = false
        var isSubjectSet = false
        var isToSet = false
        var isTypeSet = false
        var isIntroSet = false
        var isSectionsSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isIdSet = true
                    id = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    isLabelSet = true
                    label = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    isSubjectSet = true
                    subject = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    isToSet = true
                    to = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    isTypeSet = true
                    type = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    isIntroSet = true
                    intro = nullableIntroAdapter.fromJson(reader)
                }
                6 -> {
                    isSectionsSet = true
                    sections = nullableListOfSectionAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Properties are assigned after construction, so InfoEmailDetailItem must have a
        // no-argument constructor and mutable properties; for input {"label":null} only label
        // becomes null and the other six keep their constructor values.
        val result = InfoEmailDetailItem()
        result.id = if (isIdSet) id else result.id
        result.label = if (isLabelSet) label else result.label
        result.subject = if (isSubjectSet) subject else result.subject
        result.to = if (isToSet) to else result.to
        result.type = if (isTypeSet) type else result.type
        result.intro = if (isIntroSet) intro else result.intro
        result.sections = if (isSectionsSet) sections else result.sections
        return result
    }

    override fun toJson(writer: JsonWriter, value: InfoEmailDetailItem?) {
        // Null must be handled by a nullSafe wrapper around this adapter; this method throws
        // instead of writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("subject")
        nullableStringAdapter.toJson(writer, value.subject)
        writer.name("to")
        nullableStringAdapter.toJson(writer, value.to)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("intro")
        nullableIntroAdapter.toJson(writer, value.intro)
        writer.name("sections")
        nullableListOfSectionAdapter.toJson(writer, value.sections)
        writer.endObject()
    }
}
