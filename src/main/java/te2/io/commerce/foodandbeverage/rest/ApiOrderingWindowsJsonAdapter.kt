/*
 * Converts between JSON objects and ApiOrderingWindows with Moshi, reusing one string adapter for
 * orderOperation, begins and ends, and a list adapter for days. Reading skips unknown names and
 * leaves any missing field null. It then calls the constructor directly, since no defaults need
 * filling. Writing emits all four names in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ApiOrderingWindowsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiOrderingWindows>() {
  private val options: JsonReader.Options = JsonReader.Options.of("orderOperation", "days",
      "begins", "ends")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "orderOperation")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "days")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ApiOrderingWindows").append(')')
    }

  override fun fromJson(reader: JsonReader): ApiOrderingWindows {
    var orderOperation: String? = null
    var days: List<String>? = null
    var begins: String? = null
    var ends: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Branch indexes follow the order of names in options.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> orderOperation = nullableStringAdapter.fromJson(reader)
        1 -> days = nullableListOfStringAdapter.fromJson(reader)
        2 -> begins = nullableStringAdapter.fromJson(reader)
        3 -> ends = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // A key repeated in the input overwrites the earlier value, so the last occurrence wins.
    return ApiOrderingWindows(
        orderOperation = orderOperation,
        days = days,
        begins = begins,
        ends = ends
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApiOrderingWindows?) {
    if (value_ == null) {
      // A null value is rejected; wrapping with nullSafe() deals with nulls before they reach this
      // point.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("orderOperation")
    nullableStringAdapter.toJson(writer, value_.orderOperation)
    writer.name("days")
    nullableListOfStringAdapter.toJson(writer, value_.days)
    writer.name("begins")
    nullableStringAdapter.toJson(writer, value_.begins)
    writer.name("ends")
    nullableStringAdapter.toJson(writer, value_.ends)
    writer.endObject()
  }
}
