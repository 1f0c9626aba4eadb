/*
 * Converts TypeInfo objects to and from JSON objects with the keys name, description, color and
 * image, using Moshi's streaming reader and writer. The constructor looks up one shared String
 * adapter and one Image adapter from the supplied Moshi. fromJson and toJson then hand each
 * field's value to those adapters. Every field is nullable, so no key is required and a missing
 * key yields null.
 */
package io.te2.qsmart.model

import com.renvodex.te2.core.model.Image
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TypeInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TypeInfo>() {
  /**
   * Positions 0–3 in this list are the branch numbers in fromJson's when, so adding or reordering
   * a name means changing both places.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "color",
      "image")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableImageAdapter: JsonAdapter<Image?> = moshi.adapter(Image::class.java,
      emptySet(), "image")

  /**
   * Capacity 30 is exactly the length of "GeneratedJsonAdapter(TypeInfo)": 21 characters of
   * prefix, 8 of type name and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("TypeInfo").append(')') }

  override fun fromJson(reader: JsonReader): TypeInfo {
    var name: String? = null
    var description: String? = null
    var color: String? = null
    var image: Image? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> description = nullableStringAdapter.fromJson(reader)
        2 -> color = nullableStringAdapter.fromJson(reader)
        3 -> image = nullableImageAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName returned -1 without consuming the unmatched name, so skipName runs first.
          // skipValue then drops the whole value, nested objects or arrays included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TypeInfo(
        name,
        description,
        color,
        image
    )
  }

  override fun toJson(writer: JsonWriter, value_: TypeInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("image")
    nullableImageAdapter.toJson(writer, value_.image)
    writer.endObject()
  }
}
