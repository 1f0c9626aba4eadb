/*
 * Converts ApiProductModifierContent to and from a JSON object with four optional keys: a nested
 * nutritional-info object, handled by its own Moshi adapter, and three strings sharing one String
 * adapter. Reading fills locals that start as null, so missing keys and JSON nulls both end up as
 * null properties, and unknown keys are skipped. Writing emits all four keys in the same order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiProductModifierContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProductModifierContent>() {
  /**
   * Indexes 0 to 3 in this list match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nutritionalInfo", "tileText",
      "unitPlural", "unitSingular")

  private val nullableApiProductContentNutritionalInfoAdapter:
      JsonAdapter<ApiProductContentNutritionalInfo?> =
      moshi.adapter(ApiProductContentNutritionalInfo::class.java, emptySet(),
      "nutritionalInfo")

  /**
   * Shared by tileText, unitPlural and unitSingular.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "tileText")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ApiProductModifierContent").append(')') 
  }

  override fun fromJson(reader: JsonReader): ApiProductModifierContent {
    reader.beginObject()
    var nutritionalInfo: ApiProductContentNutritionalInfo? = null
    var tileText: String? = null
    var unitPlural: String? = null
    var unitSingular: String? = null
    // A repeated key overwrites its earlier value, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> nutritionalInfo = nullableApiProductContentNutritionalInfoAdapter.fromJson(reader)
        1 -> tileText = nullableStringAdapter.fromJson(reader)
        2 -> unitPlural = nullableStringAdapter.fromJson(reader)
        3 -> unitSingular = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiProductModifierContent(
        nutritionalInfo = nutritionalInfo,
        tileText = tileText,
        unitPlural = unitPlural,
        unitSingular = unitSingular
    )
  }

  /**
   * Only a non-null value is accepted; nullable callers need the nullSafe wrapper named in the
   * message.
   */
  override fun toJson(writer: JsonWriter, value_: ApiProductModifierContent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("nutritionalInfo")
    nullableApiProductContentNutritionalInfoAdapter.toJson(writer, value_.nutritionalInfo)

    writer.name("tileText")
    nullableStringAdapter.toJson(writer, value_.tileText)

    writer.name("unitPlural")
    nullableStringAdapter.toJson(writer, value_.unitPlural)

    writer.name("unitSingular")
    nullableStringAdapter.toJson(writer, value_.unitSingular)

    writer.endObject()
  }
}
