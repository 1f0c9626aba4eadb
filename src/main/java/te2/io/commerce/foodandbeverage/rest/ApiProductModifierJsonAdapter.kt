/*
 * Serializes ApiProductModifier to and from a JSON object with eleven optional keys, delegating
 * each value to a Moshi adapter picked by type: strings, a nested content object, a single image
 * object, boxed Int limits and a boxed Double price. fromJson reads keys in any order into
 * null-initialized locals, skips unrecognized ones, then calls the constructor with named
 * arguments. toJson writes the keys back in the options order. The content adapter is obtained
 * from Moshi, so content objects follow whatever adapter is registered for
 * ApiProductModifierContent.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiProductModifierJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProductModifier>() {
  /**
   * Index i here is branch i in fromJson's when, so adding a key means adding both entries in
   * step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "action", "content",
      "displayName", "images", "min", "max", "price", "currency", "displayPrice",
      "scheduleId")

  /**
   * One adapter is reused for id, action, displayName, currency, displayPrice and scheduleId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val nullableApiProductModifierContentAdapter:
      JsonAdapter<ApiProductModifierContent?> =
      moshi.adapter(ApiProductModifierContent::class.java, emptySet(), "content")

  /**
   * Under the key images this adapter reads one JSON object, not an array.
   */
  private val nullableApiImageAdapter: JsonAdapter<ApiImage?> =
      moshi.adapter(ApiImage::class.java, emptySet(), "images")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "min")

  /**
   * Boxed Double, so a missing or null price stays null rather than becoming 0.0.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "price")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ApiProductModifier").append(')') 
  }

  override fun fromJson(reader: JsonReader): ApiProductModifier {
    reader.beginObject()
    var id: String? = null
    var action: String? = null
    var content: ApiProductModifierContent? = null
    var displayName: String? = null
    var images: ApiImage? = null
    var min: Int? = null
    var max: Int? = null
    var price: Double? = null
    var currency: String? = null
    var displayPrice: String? = null
    var scheduleId: String? = null
    // A key seen twice keeps its last value, since each branch simply reassigns.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        1 -> action = nullableStringAdapter.fromJson(reader)
        2 -> content = nullableApiProductModifierContentAdapter.fromJson(reader)
        3 -> displayName = nullableStringAdapter.fromJson(reader)
        4 -> images = nullableApiImageAdapter.fromJson(reader)
        5 -> min = nullableIntAdapter.fromJson(reader)
        6 -> max = nullableIntAdapter.fromJson(reader)
        7 -> price = nullableDoubleAdapter.fromJson(reader)
        8 -> currency = nullableStringAdapter.fromJson(reader)
        9 -> displayPrice = nullableStringAdapter.fromJson(reader)
        10 -> scheduleId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiProductModifier(
        id = id,
        action = action,
        content = content,
        displayName = displayName,
        images = images,
        min = min,
        max = max,
        price = price,
        currency = currency,
        displayPrice = displayPrice,
        scheduleId = scheduleId
    )
  }

  /**
   * Throws on a null value instead of writing JSON null; callers holding nullable modifiers must
   * wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ApiProductModifier?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)

    writer.name("action")
    nullableStringAdapter.toJson(writer, value_.action)

    writer.name("content")
    nullableApiProductModifierContentAdapter.toJson(writer, value_.content)

    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)

    writer.name("images")
    nullableApiImageAdapter.toJson(writer, value_.images)

    writer.name("min")
    nullableIntAdapter.toJson(writer, value_.min)

    writer.name("max")
    nullableIntAdapter.toJson(writer, value_.max)

    writer.name("price")
    nullableDoubleAdapter.toJson(writer, value_.price)

    writer.name("currency")
    nullableStringAdapter.toJson(writer, value_.currency)

    writer.name("displayPrice")
    nullableStringAdapter.toJson(writer, value_.displayPrice)

    writer.name("scheduleId")
    nullableStringAdapter.toJson(writer, value_.scheduleId)

    writer.endObject()
  }
}
