/*
 * Converts ApiRecurrence to and from a JSON object with an optional freq string and an optional
 * byDay list of strings. Unknown names are skipped. Because no field is required, an empty object
 * {} produces an ApiRecurrence with both fields null.
 */
package com.renvodex.te2.core.model.poimenu

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ApiRecurrenceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiRecurrence>() {
  /**
   * Index 0 is freq and index 1 is byDay; these must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("freq", "byDay")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "freq")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "byDay")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ApiRecurrence").append(')')
    }

  /**
   * For {"freq":"a","byDay":["b"],"x":1}, freq becomes "a", byDay becomes ["b"], and x is skipped
   * together with its value.
   */
  override fun fromJson(reader: JsonReader): ApiRecurrence {
    var freq: String? = null
    var byDay: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> freq = nullableStringAdapter.fromJson(reader)
        1 -> byDay = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiRecurrence(
        freq = freq,
        byDay = byDay
    )
  }

  /**
   * Both names are always written, freq first and then byDay, with null values left to the
   * writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ApiRecurrence?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("freq")
    nullableStringAdapter.toJson(writer, value_.freq)
    writer.name("byDay")
    nullableListOfStringAdapter.toJson(writer, value_.byDay)
    writer.endObject()
  }
}
