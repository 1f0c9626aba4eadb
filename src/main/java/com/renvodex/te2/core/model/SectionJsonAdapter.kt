/*
 * Converts Section objects to and from JSON objects with seven known keys, reading each field
 * through an adapter Moshi supplies for its type. fromJson notes which keys appeared, then fills a
 * freshly built Section only for those, so absent keys keep whatever the no-argument Section sets.
 * toJson writes all seven names in a fixed order, and fromJson skips unknown input keys.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * [JsonAdapter] for [Section].
 */
internal class SectionJsonAdapter(moshi: Moshi) : JsonAdapter<Section>() {

    /**
     * Index positions here are the numbers matched in fromJson's when branches, so reordering or
     * adding names must update those branches too.
     */
    private val options = JsonReader.Options.of("associatedPoi", "description", "images", "location", "sections", "text", "title")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), setOf<Annotation>(), "associatedPoi")
    /**
     * Shared by description, text and title, which are all nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java, setOf<Annotation>(), "description")
    private val nullableListOfImageAdapter: JsonAdapter<List<Image>?> = moshi.adapter<List<Image>>(Types.newParameterizedType(List::class.java, Image::class.java), setOf<Annotation>(), "images")
    private val nullableLocationAdapter: JsonAdapter<Location?> = moshi.adapter<Location>(Location::class.java, setOf<Annotation>(), "location")
    private val nullableListOfSectionAdapter: JsonAdapter<List<Section>?> = moshi.adapter<List<Section>>(Types.newParameterizedType(List::class.java, Section::class.java), setOf<Annotation>(), "sections")

    override fun toString(): String {
        // Capacity 29 is the exact length of the label for Section: 20 + 1 + 7 + 1 characters.
        return buildString(29) { append("GeneratedJsonAdapter(").append("Section").append(')') }
    }

    override fun fromJson(reader: JsonReader): Section {
        var associatedPoi: List<String>? = null
        // Each _set flag records that a key appeared, separately from its value, because an
        // explicit JSON null must still overwrite the default.
        var associatedPoi_set = false
        var description: String? = null
        var description_set = false
        var images: List<Image>? = null
        var images_set = false
        var location: Location? = null
        var location_set = false
        var sections: List<Section>? = null
        var sections_set = false
        var text: String? = null
        var text_set = false
        var title: String? = null
        var title_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any name it does not list.
            when (reader.selectName(options)) {
                0 -> {
                    associatedPoi = nullableListOfStringAdapter.fromJson(reader)
                    associatedPoi_set = true
                }
                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    description_set = true
                }
                2 -> {
                    images = nullableListOfImageAdapter.fromJson(reader)
                    images_set = true
                }
                3 -> {
                    location = nullableLocationAdapter.fromJson(reader)
                    location_set = true
                }
                4 -> {
                    // Nested section objects go through the List<Section> adapter, so the depth of
                    // nesting follows the JSON.
                    sections = nullableListOfSectionAdapter.fromJson(reader)
                    sections_set = true
                }
                5 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    text_set = true
                }
                6 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    title_set = true
                }
                -1 -> {
                    // The unknown name and its whole value, including nested objects, are consumed
                    // so the reader stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Defaults come from Section's no-argument constructor; for example, JSON with only
        // "title" changes title and leaves the other six properties as constructed.
        val result = Section()
        result.associatedPoi = if (associatedPoi_set) associatedPoi else result.associatedPoi
        result.description = if (description_set) description else result.description
        result.images = if (images_set) images else result.images
        result.location = if (location_set) location else result.location
        result.sections = if (sections_set) sections else result.sections
        result.text = if (text_set) text else result.text
        result.title = if (title_set) title else result.title
        return result
    }

    override fun toJson(writer: JsonWriter, value_: Section?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("associatedPoi")
        // Whether a null property produces a name with null or is dropped depends on the writer's
        // serializeNulls setting.
        nullableListOfStringAdapter.toJson(writer, value_.associatedPoi)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("images")
        nullableListOfImageAdapter.toJson(writer, value_.images)
        writer.name("location")
        nullableLocationAdapter.toJson(writer, value_.location)
        writer.name("sections")
        nullableListOfSectionAdapter.toJson(writer, value_.sections)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
