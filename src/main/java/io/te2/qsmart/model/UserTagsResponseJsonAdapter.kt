/*
 * Maps UserTagsResponse to and from a JSON object with eight keys, including nested UserTag lists
 * and an extension object. Construction resolves one adapter per distinct field type from the
 * supplied Moshi, so adapters for UserTag and ExtensionUserTag must be resolvable there. fromJson
 * reads keys in any order into locals, skips unknown ones and builds the result positionally.
 * toJson writes all eight keys in a fixed order. No field is required, so a response without a
 * given key gets null for it.
 */
package io.te2.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserTagsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserTagsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("extension", "id", "locale",
      "appUserIds", "tagMap", "externalIds", "version", "tags")

  private val nullableExtensionUserTagAdapter: JsonAdapter<ExtensionUserTag?> =
      moshi.adapter(ExtensionUserTag::class.java, emptySet(), "extension")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Types.newParameterizedType builds the List<String> type at runtime, because a class literal
   * cannot carry type arguments.
   */
  private val nullableListOfNullableStringAdapter: JsonAdapter<List<String?>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "appUserIds")

  /**
   * Map keys are the JSON object's member names, and each value is read as a list of UserTag; for
   * example, {"a": [t1, t2]} gives a map from "a" to a two-element list.
   */
  private val nullableMapOfStringNullableListOfNullableUserTagAdapter:
      JsonAdapter<Map<String, List<UserTag?>?>?> = moshi.adapter(Types.newParameterizedType(
      Map::class.java, String::class.java, Types.newParameterizedType(List::class.java,
      UserTag::class.java)), emptySet(), "tagMap")

  /**
   * The field is declared as Any, so the value keeps whatever shape the JSON has: objects become
   * maps, arrays become lists and numbers become Double. On write, the adapter picks its output by
   * the value's runtime class.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "externalIds")

  /**
   * javaObjectType boxes the type as java.lang.Long, so version can be null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "version")

  private val nullableListOfNullableUserTagAdapter: JsonAdapter<List<UserTag?>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, UserTag::class.java), emptySet(), "tags")

  override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(").append(
      "UserTagsResponse").append(')') }

  override fun fromJson(reader: JsonReader): UserTagsResponse {
    var extension: ExtensionUserTag? = null
    var id: String? = null
    var locale: String? = null
    var appUserIds: List<String?>? = null
    var tagMap: Map<String, List<UserTag?>?>? = null
    var externalIds: Any? = null
    var version: Long? = null
    var tags: List<UserTag?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> extension = nullableExtensionUserTagAdapter.fromJson(reader)
        1 -> id = nullableStringAdapter.fromJson(reader)
        2 -> locale = nullableStringAdapter.fromJson(reader)
        3 -> appUserIds = nullableListOfNullableStringAdapter.fromJson(reader)
        // This single call reads the whole nested object, including every inner list of tags.
        4 -> tagMap = nullableMapOfStringNullableListOfNullableUserTagAdapter.fromJson(reader)
        5 -> externalIds = nullableAnyAdapter.fromJson(reader)
        6 -> version = nullableLongAdapter.fromJson(reader)
        7 -> tags = nullableListOfNullableUserTagAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserTagsResponse(
        extension,
        id,
        locale,
        appUserIds,
        tagMap,
        externalIds,
        version,
        tags
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserTagsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("extension")
    nullableExtensionUserTagAdapter.toJson(writer, value_.extension)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("locale")
    nullableStringAdapter.toJson(writer, value_.locale)
    writer.name("appUserIds")
    nullableListOfNullableStringAdapter.toJson(writer, value_.appUserIds)
    writer.name("tagMap")
    nullableMapOfStringNullableListOfNullableUserTagAdapter.toJson(writer, value_.tagMap)
    writer.name("externalIds")
    nullableAnyAdapter.toJson(writer, value_.externalIds)
    writer.name("version")
    nullableLongAdapter.toJson(writer, value_.version)
    writer.name("tags")
    nullableListOfNullableUserTagAdapter.toJson(writer, value_.tags)
    writer.endObject()
  }
}
