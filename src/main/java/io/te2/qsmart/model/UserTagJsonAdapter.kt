/*
 * Converts UserTag to and from a JSON object with the keys key, value, expirationTimestamp,
 * lastChanged and default. One String, one Date and one Boolean adapter are looked up once at
 * construction and reused for every field of that type. fromJson accepts keys in any order, skips
 * unknown ones and leaves absent ones null. toJson emits all five keys in a fixed order and throws
 * on a null UserTag.
 */
package io.te2.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class UserTagJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserTag>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value",
      "expirationTimestamp", "lastChanged", "default")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "key")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "expirationTimestamp")

  /**
   * Boolean::class.javaObjectType is the boxed java.lang.Boolean, so "default" can be absent or
   * null and still be read as null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "default")

  override fun toString(): String = buildString(29) { append("GeneratedJsonAdapter(").append(
      "UserTag").append(')') }

  override fun fromJson(reader: JsonReader): UserTag {
    var key: String? = null
    var value: String? = null
    var expirationTimestamp: Date? = null
    var lastChanged: Date? = null
    var default: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> key = nullableStringAdapter.fromJson(reader)
        1 -> value = nullableStringAdapter.fromJson(reader)
        2 -> expirationTimestamp = nullableDateAdapter.fromJson(reader)
        3 -> lastChanged = nullableDateAdapter.fromJson(reader)
        4 -> default = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserTag(
        key,
        value,
        expirationTimestamp,
        lastChanged,
        default
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserTag?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value_.value)
    writer.name("expirationTimestamp")
    nullableDateAdapter.toJson(writer, value_.expirationTimestamp)
    writer.name("lastChanged")
    nullableDateAdapter.toJson(writer, value_.lastChanged)
    writer.name("default")
    // For a null field the writer either emits "default": null or drops the pair entirely,
    // depending on its serializeNulls setting. The same holds for every field written here.
    nullableBooleanAdapter.toJson(writer, value_.default)
    writer.endObject()
  }
}
