/*
 * Converts a customization tab object between JSON and ApiProductContentCustomizationTab; the
 * object holds an optional title string and an optional list of tab items. The items array goes to
 * a Moshi list adapter, which passes each element to the adapter Moshi supplies for
 * ApiProductContentCustomizationTabItem. Neither key is required, so missing values and JSON nulls
 * both leave the field null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ApiProductContentCustomizationTabJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProductContentCustomizationTab>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "items")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "title")

  /**
   * Building it from a parameterized List type makes Moshi return a collection adapter, and each
   * array entry is read and written by the element type's own adapter.
   */
  private val nullableListOfApiProductContentCustomizationTabItemAdapter:
      JsonAdapter<List<ApiProductContentCustomizationTabItem>?> =
      moshi.adapter<List<ApiProductContentCustomizationTabItem>?>(Types.newParameterizedType(List::class.java,
      ApiProductContentCustomizationTabItem::class.java), emptySet(), "items")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ApiProductContentCustomizationTab")
      .append(')') }

  /**
   * A duplicate key overwrites the earlier value, and unknown keys are skipped without being
   * stored.
   */
  override fun fromJson(reader: JsonReader): ApiProductContentCustomizationTab {
    reader.beginObject()
    var title: String? = null
    var items: List<ApiProductContentCustomizationTabItem>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          items = nullableListOfApiProductContentCustomizationTabItemAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty JSON object yields a tab with title and items both null. An empty array, by
    // contrast, yields an empty list rather than null.
    return ApiProductContentCustomizationTab(
        title = title,
        items = items
    )
  }

  /**
   * Writes title before items, matching the index order in options. A null tab throws rather than
   * producing a JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ApiProductContentCustomizationTab?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("items")
    nullableListOfApiProductContentCustomizationTabItemAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
