/*
 * Maps a JSON object with the keys id, type and section to and from
 * ApiProductContentCustomizationTabItem, treating all three as optional strings. A single nullable
 * String adapter from Moshi handles every field. fromJson accepts the keys in any order and skips
 * unknown ones, while toJson always emits the three keys in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiProductContentCustomizationTabItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProductContentCustomizationTabItem>() {
  /**
   * The indices 0 to 2 that selectName returns follow this order and select the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "section")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("ApiProductContentCustomizationTabItem")
      .append(')') }

  override fun fromJson(reader: JsonReader): ApiProductContentCustomizationTabItem {
    reader.beginObject()
    var id: String? = null
    var type: String? = null
    var section: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          type = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          section = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No field is required. For example, {"id":"a","extra":1} gives id = "a", with type and
    // section null and the extra key ignored.
    return ApiProductContentCustomizationTabItem(
        id = id,
        type = type,
        section = section
    )
  }

  /**
   * Passing null here throws instead of writing a JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ApiProductContentCustomizationTabItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("section")
    nullableStringAdapter.toJson(writer, value_.section)
    writer.endObject()
  }
}
