/*
 * Converts ApiPoiMenu to and from a JSON object with Moshi. Each property has its own sub-adapter,
 * and each sub-adapter is looked up once from the Moshi instance when this adapter is built.
 * fromJson matches each incoming name to an index in the options table and keeps the values in
 * locals. It builds the ApiPoiMenu only after the closing brace, and only id must be present.
 * toJson always writes the same eight names in a fixed order, whatever order the input had.
 */
package com.renvodex.te2.core.model.poimenu

import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Location
import com.renvodex.te2.core.model.POICurrentStatus
import com.renvodex.te2.core.model.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ApiPoiMenuJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiPoiMenu>() {
  /**
   * selectName returns a name's position in this table, and the when branches in fromJson depend
   * on it, so reordering or inserting a name means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "description", "label",
      "status", "images", "menus", "location", "tags")

  /**
   * The third argument to moshi.adapter only names the property in Moshi's error messages; it does
   * not change how values are parsed.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * This one nullable string adapter serves both description and label.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "description")

  private val nullablePOICurrentStatusAdapter: JsonAdapter<POICurrentStatus?> =
      moshi.adapter(POICurrentStatus::class.java, emptySet(), "status")

  private val nullableListOfImageAdapter: JsonAdapter<List<Image>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Image::class.java), emptySet(),
      "images")

  private val nullableListOfApiMenuScheduleAdapter: JsonAdapter<List<ApiMenuSchedule>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiMenuSchedule::class.java),
      emptySet(), "menus")

  private val nullableLocationAdapter: JsonAdapter<Location?> =
      moshi.adapter(Location::class.java, emptySet(), "location")

  private val nullableListOfTagAdapter: JsonAdapter<List<Tag>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(),
      "tags")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ApiPoiMenu").append(')')
    }

  /**
   * If a name appears twice, its later value wins because each branch overwrites its local, and
   * any field missing from the input stays null.
   */
  override fun fromJson(reader: JsonReader): ApiPoiMenu {
    var id: String? = null
    var description: String? = null
    var label: String? = null
    var status: POICurrentStatus? = null
    var images: List<Image>? = null
    var menus: List<ApiMenuSchedule>? = null
    var location: Location? = null
    var tags: List<Tag>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit {"id": null} fails here with unexpectedNull, while an object with no id key
        // at all passes the loop and fails at the construction step instead.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> description = nullableStringAdapter.fromJson(reader)
        2 -> label = nullableStringAdapter.fromJson(reader)
        3 -> status = nullablePOICurrentStatusAdapter.fromJson(reader)
        4 -> images = nullableListOfImageAdapter.fromJson(reader)
        5 -> menus = nullableListOfApiMenuScheduleAdapter.fromJson(reader)
        6 -> location = nullableLocationAdapter.fromJson(reader)
        7 -> tags = nullableListOfTagAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, so an unknown key holding a nested object or array
          // does not throw off the reader's position.
          reader.skipValue()
        }
      }
    }
    // The closing brace has to be consumed here so the reader is left just after this object,
    // ready for whatever the caller reads next.
    reader.endObject()
    // The id check waits until now because keys may arrive in any order, so id could be the last
    // name read.
    return ApiPoiMenu(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        description = description,
        label = label,
        status = status,
        images = images,
        menus = menus,
        location = location,
        tags = tags
    )
  }

  /**
   * A null value_ is rejected; as the message says, callers who need null output must wrap the
   * adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: ApiPoiMenu?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Whether a null property shows up in the output depends on the writer's serializeNulls
    // setting, not on this adapter.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("status")
    nullablePOICurrentStatusAdapter.toJson(writer, value_.status)
    writer.name("images")
    nullableListOfImageAdapter.toJson(writer, value_.images)
    writer.name("menus")
    nullableListOfApiMenuScheduleAdapter.toJson(writer, value_.menus)
    writer.name("location")
    nullableLocationAdapter.toJson(writer, value_.location)
    writer.name("tags")
    nullableListOfTagAdapter.toJson(writer, value_.tags)
    writer.endObject()
  }
}
