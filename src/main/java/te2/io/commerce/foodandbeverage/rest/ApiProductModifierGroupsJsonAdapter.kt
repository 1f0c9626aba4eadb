/*
 * Maps ApiProductModifierGroups to and from a JSON object with six optional keys. Strings share
 * one adapter, and min and max use a boxed Int adapter so null survives. The modifiers array is
 * decoded element by element through the adapter Moshi supplies for ApiProductModifier. Every
 * property is nullable, so the object is built with named arguments and needs no default handling,
 * and writing mirrors reading key for key.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ApiProductModifierGroupsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProductModifierGroups>() {
  /**
   * Positions here are the selectName results 0 to 5 handled in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category", "id", "displayName",
      "max", "min", "modifiers")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "category")

  /**
   * Boxed Int type, so a JSON null for max or min is read as null instead of failing; both values
   * are passed through unchanged.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "max")

  private val nullableListOfApiProductModifierAdapter:
      JsonAdapter<List<ApiProductModifier>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ApiProductModifier::class.java), emptySet(), "modifiers")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ApiProductModifierGroups").append(')') 
  }

  override fun fromJson(reader: JsonReader): ApiProductModifierGroups {
    reader.beginObject()
    var category: String? = null
    var id: String? = null
    var displayName: String? = null
    var max: Int? = null
    var min: Int? = null
    var modifiers: List<ApiProductModifier>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> category = nullableStringAdapter.fromJson(reader)
        1 -> id = nullableStringAdapter.fromJson(reader)
        2 -> displayName = nullableStringAdapter.fromJson(reader)
        3 -> max = nullableIntAdapter.fromJson(reader)
        4 -> min = nullableIntAdapter.fromJson(reader)
        // A JSON null leaves modifiers null, while an empty array gives an empty list.
        5 -> modifiers = nullableListOfApiProductModifierAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiProductModifierGroups(
        category = category,
        id = id,
        displayName = displayName,
        max = max,
        min = min,
        modifiers = modifiers
    )
  }

  /**
   * Field order in the output matches the options list.
   */
  override fun toJson(writer: JsonWriter, value_: ApiProductModifierGroups?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)

    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)

    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)

    writer.name("max")
    nullableIntAdapter.toJson(writer, value_.max)

    writer.name("min")
    nullableIntAdapter.toJson(writer, value_.min)

    writer.name("modifiers")
    nullableListOfApiProductModifierAdapter.toJson(writer, value_.modifiers)

    writer.endObject()
  }
}
