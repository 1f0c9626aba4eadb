/*
 * Converts ApiRecurrenceRules to and from a JSON object whose fields are all optional. operation,
 * startTime and endTime are three plain strings that share one adapter and are never parsed as
 * times. recur is a nested object handled by the ApiRecurrence adapter that Moshi supplies.
 * Unknown names are skipped, and toJson writes all four names in the order of the options table.
 */
package com.renvodex.te2.core.model.poimenu

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ApiRecurrenceRulesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiRecurrenceRules>() {
  /**
   * Indices 0 to 3 follow this order and must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("operation", "startTime",
      "endTime", "recur")

  /**
   * This single adapter reads and writes all three string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "operation")

  private val nullableApiRecurrenceAdapter: JsonAdapter<ApiRecurrence?> =
      moshi.adapter(ApiRecurrence::class.java, emptySet(), "recur")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ApiRecurrenceRules").append(')')
    }

  /**
   * Every missing key leaves its field null, so {} yields an ApiRecurrenceRules with every field
   * null rather than an error.
   */
  override fun fromJson(reader: JsonReader): ApiRecurrenceRules {
    var operation: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var recur: ApiRecurrence? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> operation = nullableStringAdapter.fromJson(reader)
        1 -> startTime = nullableStringAdapter.fromJson(reader)
        2 -> endTime = nullableStringAdapter.fromJson(reader)
        // A JSON null for recur gives a null field, while an object is handed whole to the nested
        // adapter, which consumes it up to its closing brace.
        3 -> recur = nullableApiRecurrenceAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiRecurrenceRules(
        operation = operation,
        startTime = startTime,
        endTime = endTime,
        recur = recur
    )
  }

  /**
   * A null value_ throws; callers must wrap the adapter with nullSafe to write a null.
   */
  override fun toJson(writer: JsonWriter, value_: ApiRecurrenceRules?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("operation")
    nullableStringAdapter.toJson(writer, value_.operation)
    writer.name("startTime")
    nullableStringAdapter.toJson(writer, value_.startTime)
    writer.name("endTime")
    nullableStringAdapter.toJson(writer, value_.endTime)
    writer.name("recur")
    // recur is written through the same nested adapter used for reading, so it round-trips in the
    // same shape.
    nullableApiRecurrenceAdapter.toJson(writer, value_.recur)
    writer.endObject()
  }
}
