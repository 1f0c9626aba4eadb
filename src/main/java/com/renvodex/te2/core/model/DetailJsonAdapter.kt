/*
 * Maps Detail to a JSON object with the members id, label, description, images and value. String
 * members are read with JSON null becoming null, and the image list goes through a Moshi list
 * adapter. fromJson walks the object once, ignores unknown names, and builds Detail from whatever
 * it found, so absent members stay null. toJson writes all five members and turns searchTermList
 * back into the nested shape that fromJson reads.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Reads and writes [Detail], with the search terms nested as an object under "value" -> "terms".
 */
@Suppress("unused")
internal class DetailJsonAdapter : JsonAdapter<Detail>() {

  /**
   * The image list adapter is resolved from this private Moshi instance, which is built with no
   * added adapters, not from the Moshi that registered this adapter.
   */
  private val moshi = Moshi.Builder().build()

  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "label", "description", "images", "value")
  private val nullableListOfImageAdapter: JsonAdapter<List<Image>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Image::class.java), emptySet(),
      "images")

  override fun toString(): String = StringBuilder(25)
      .append("DetailJsonAdapter(").append("Detail").append(')').toString()

  override fun fromJson(reader: JsonReader): Detail {
    var id: String? = null
    var label: String? = null
    var description: String? = null
    var images: List<Image>? = null
    var valueSearchTerms: MutableList<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> id = nextStringOrNull(reader)
        1 -> label = nextStringOrNull(reader)
        2 -> description = nextStringOrNull(reader)
        3 -> images = nullableListOfImageAdapter.fromJson(reader)
        // "value" is a JSON object or null. Only its "terms" array is kept, and other members are
        // consumed and dropped.
        4 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
          reader.beginObject()
          while (reader.hasNext() && reader.peek() != JsonReader.Token.END_OBJECT) {
            // nextName consumes the name, so the else branch has only the value left to read.
            // Every terms element must be a string, so a JSON null element throws. If terms
            // appears twice, the last array replaces the earlier one.
            if (reader.hasNext() && reader.peek() == JsonReader.Token.NAME && reader.nextName() == "terms") {
              reader.beginArray()
              val tempList = mutableListOf<String>()
              while (reader.hasNext() && reader.peek() != JsonReader.Token.END_ARRAY) {
                tempList.add(reader.nextString())
              }
              reader.endArray()
              valueSearchTerms = tempList
            } else {
              reader.readJsonValue()
            }
          }
          reader.endObject()
        }
      }
    }
    reader.endObject()
    return Detail(
        id = id,
        label = label,
        description = description,
        images = images,
        searchTermList = valueSearchTerms
    )
  }

  /**
   * Returns null for a JSON null token and otherwise the next string. An object or array here
   * throws.
   */
  private fun nextStringOrNull(reader: JsonReader): String? {
    return if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull<String>()
    } else {
      reader.nextString()
    }
  }

  override fun toJson(writer: JsonWriter, value: Detail?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("id")
    writer.value(value.id)
    writer.name("label")
    writer.value(value.label)
    writer.name("description")
    writer.value(value.description)
    writer.name("images")
    nullableListOfImageAdapter.toJson(writer, value.images)
    writer.name("value")
    // A null list writes value as JSON null. Otherwise the list goes back under value.terms, so a
    // list holding a becomes {"terms":["a"]}.
    if (value.searchTermList != null) {
      writer.beginObject()
      writer.name("terms")
      writer.beginArray()
      value.searchTermList.forEach { writer.value(it) }
      writer.endArray()
      writer.endObject()
    } else {
      writer.nullValue()
    }
    writer.endObject()
  }
}
