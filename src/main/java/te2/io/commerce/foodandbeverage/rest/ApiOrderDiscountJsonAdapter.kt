/*
 * Serializes ApiOrderDiscount as a JSON object with string members, a numeric percent and a list
 * of line-item options. Three adapters are resolved from Moshi at construction: one for strings,
 * one for the boxed Double and one for the list. fromJson dispatches each known key to its adapter
 * and skips unknown keys, leaving absent fields null. toJson writes all six names in option order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ApiOrderDiscountJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiOrderDiscount>() {
  /**
   * Index 3, "percent", is the only branch that reads a number, and index 5 reads the list; all
   * other indices read strings.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "displayName",
      "percent", "applicationType", "lineItemOptions")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * javaObjectType asks Moshi for java.lang.Double rather than the primitive double, matching the
   * nullable Double? field.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "percent")

  /**
   * Types.newParameterizedType keeps the element type, so Moshi resolves an adapter for
   * List<ApiOrderDiscountLineItemOptions> and not for a raw List.
   */
  private val lineItemOptionsAdapter: JsonAdapter<List<ApiOrderDiscountLineItemOptions>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ApiOrderDiscountLineItemOptions::class.java), emptySet(), "lineItemOptions")

  /**
   * 38 = 21 prefix characters + 16 for the type name + 1 closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("ApiOrderDiscount").append(')') }

  override fun fromJson(reader: JsonReader): ApiOrderDiscount {
    var id: String? = null
    var type: String? = null
    var displayName: String? = null
    var percent: Double? = null
    var applicationType: String? = null
    var lineItemOptions: List<ApiOrderDiscountLineItemOptions>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
        1 -> type = stringAdapter.fromJson(reader)
        2 -> displayName = stringAdapter.fromJson(reader)
        // For {"percent": 12.5}, selectName returns 3 and percent becomes 12.5; if the key
        // repeats, the later value wins.
        3 -> percent = doubleAdapter.fromJson(reader)
        4 -> applicationType = stringAdapter.fromJson(reader)
        5 -> lineItemOptions = lineItemOptionsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiOrderDiscount(
        id = id,
        type = type,
        displayName = displayName,
        percent = percent,
        applicationType = applicationType,
        lineItemOptions = lineItemOptions
    )
  }

  /**
   * A null argument fails before anything is written, so no partial object is begun on the writer.
   */
  override fun toJson(writer: JsonWriter, value_: ApiOrderDiscount?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    this.stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    this.stringAdapter.toJson(writer, value_.type)
    writer.name("displayName")
    this.stringAdapter.toJson(writer, value_.displayName)
    writer.name("percent")
    this.doubleAdapter.toJson(writer, value_.percent)
    writer.name("applicationType")
    this.stringAdapter.toJson(writer, value_.applicationType)
    writer.name("lineItemOptions")
    this.lineItemOptionsAdapter.toJson(writer, value_.lineItemOptions)
    writer.endObject()
  }
}
