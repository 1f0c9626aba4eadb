/*
 * Converts ApiOrderDiscountError to and from a JSON object whose four members are all strings.
 * fromJson collects the values in locals while walking the keys, skips any other key, and builds
 * the result once the object closes. toJson writes all four names in the same order as the option
 * list.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiOrderDiscountErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiOrderDiscountError>() {
  /**
   * The order of these names fixes the indices 0 to 3 that fromJson switches on.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("type", "displayName", "numLineItemsRequired", "errorCode")

  /**
   * numLineItemsRequired also goes through this String adapter, so it is held as text;
   * JsonReader.nextString returns a JSON number in its string form, so 2 arrives as "2".
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * 43 = 21 prefix characters + 21 for the type name + 1 closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("ApiOrderDiscountError").append(')') }

  override fun fromJson(reader: JsonReader): ApiOrderDiscountError {
    var type: String? = null
    var displayName: String? = null
    var numLineItemsRequired: String? = null
    var errorCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader)
        1 -> displayName = stringAdapter.fromJson(reader)
        2 -> numLineItemsRequired = stringAdapter.fromJson(reader)
        3 -> errorCode = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, leaving the caller's reader positioned after this
    // object.
    reader.endObject()
    return ApiOrderDiscountError(
        type = type,
        displayName = displayName,
        numLineItemsRequired = numLineItemsRequired,
        errorCode = errorCode
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApiOrderDiscountError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    this.stringAdapter.toJson(writer, value_.type)
    writer.name("displayName")
    this.stringAdapter.toJson(writer, value_.displayName)
    writer.name("numLineItemsRequired")
    this.stringAdapter.toJson(writer, value_.numLineItemsRequired)
    writer.name("errorCode")
    this.stringAdapter.toJson(writer, value_.errorCode)
    writer.endObject()
  }
}
