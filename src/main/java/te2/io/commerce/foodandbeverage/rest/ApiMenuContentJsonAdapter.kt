/*
 * Converts ApiMenuContent to and from a JSON object with two string members. Reading matches each
 * member name against a fixed option list and sends both values through one shared String adapter.
 * Writing emits both names in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiMenuContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiMenuContent>() {
  /**
   * The position of each name here is the index that selectName returns, so the branches in
   * fromJson depend on this order: "phoneNumber" yields 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("priceDisclaimer", "phoneNumber")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "priceDisclaimer")

  /**
   * The capacity of 36 is the exact length of the result: 21 prefix characters, 14 for the type
   * name and the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("ApiMenuContent").append(')')
  }

  override fun fromJson(reader: JsonReader): ApiMenuContent {
    var priceDisclaimer: String? = null
    var phoneNumber: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key missing from the input leaves its field null, and a repeated key keeps the last
      // value read.
      when (reader.selectName(options)) {
        0 -> priceDisclaimer = stringAdapter.fromJson(reader)
        1 -> phoneNumber = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiMenuContent(
        priceDisclaimer = priceDisclaimer,
        phoneNumber = phoneNumber
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApiMenuContent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("priceDisclaimer")
    this.stringAdapter.toJson(writer, value_.priceDisclaimer)
    writer.name("phoneNumber")
    this.stringAdapter.toJson(writer, value_.phoneNumber)
    writer.endObject()
  }
}
