/*
 * Maps ApiMenuLinks to and from a JSON object holding two strings, and one shared String adapter
 * handles both members.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiMenuLinksJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiMenuLinks>() {
  /**
   * selectName returns 0 for "ref" and 1 for "type", which are the indices the when in fromJson
   * switches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ref", "type")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "ref")

  /**
   * The capacity of 34 is the exact length of the result: 21 prefix characters, 12 for the type
   * name and one closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("ApiMenuLinks").append(')') }

  override fun fromJson(reader: JsonReader): ApiMenuLinks {
    var ref: String? = null
    var type: String? = null
    reader.beginObject()
    // Keys missing from the input leave ref or type null, and a repeated key overwrites the
    // earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ref = stringAdapter.fromJson(reader)
        1 -> type = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiMenuLinks(
        ref = ref,
        type = type
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApiMenuLinks?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ref")
    this.stringAdapter.toJson(writer, value_.ref)
    writer.name("type")
    this.stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
