/*
 * Converts ApiPublishableKey to and from a JSON object using Moshi, with the fields "key",
 * "testKey", "testMode" and "ephemeralKey". The constructor builds one adapter per value type, and
 * both directions reuse them. fromJson matches each name against the options table by index and
 * hands the value to the matching adapter. It requires a non-null key and skips unknown names.
 * toJson writes all four names in a fixed order.
 */
package com.renvodex.te2.core.api.commerce

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ApiPublishableKeyJsonAdapter(moshi: Moshi) : JsonAdapter<ApiPublishableKey>() {
  /**
   * The order of these names fixes the indices that selectName returns, so the branches 0 to 3 in
   * fromJson must be changed along with any reordering here.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "testKey",
      "testMode", "ephemeralKey")

  /**
   * fromJson treats a null result from this adapter as an error, because key is the only required
   * field.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "testKey")

  /**
   * javaObjectType gives the boxed Boolean, so an explicit JSON null can be kept as null instead
   * of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "testMode")

  /**
   * Using the Object adapter lets ephemeralKey hold any JSON shape, for example a nested object
   * decoded as a map.
   */
  private val nullableObjectAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
      emptySet(), "ephemeralKey")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ApiPublishableKey").append(')')
  }

  /**
   * A name that appears twice is read twice, and the later value wins: {"key":"a","key":"b"}
   * yields key "b".
   */
  override fun fromJson(reader: JsonReader): ApiPublishableKey {
    var key: String? = null
    var testKey: String? = null
    var testMode: Boolean? = null
    var ephemeralKey: Any? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "key": null fails here with unexpectedNull. A key that is missing entirely
        // fails later, at construction, with missingProperty.
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key",
            reader)
        1 -> testKey = nullableStringAdapter.fromJson(reader)
        2 -> testMode = nullableBooleanAdapter.fromJson(reader)
        3 -> ephemeralKey = nullableObjectAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiPublishableKey(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        testKey = testKey,
        testMode = testMode,
        ephemeralKey = ephemeralKey
    )

  }

  /**
   * Null optional fields still go through their nullable adapters. Whether they show up as JSON
   * null depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ApiPublishableKey?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("testKey")
    nullableStringAdapter.toJson(writer, value_.testKey)
    writer.name("testMode")
    nullableBooleanAdapter.toJson(writer, value_.testMode)
    writer.name("ephemeralKey")
    nullableObjectAdapter.toJson(writer, value_.ephemeralKey)
    writer.endObject()
  }
}
