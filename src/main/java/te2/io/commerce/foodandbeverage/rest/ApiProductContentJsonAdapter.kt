/*
 * Converts the product content object between JSON and ApiProductContent, covering nine optional
 * keys. These are four strings, a list of strings, three lists of nested objects and one nested
 * nutritional-info object. Each key is read by a delegate adapter taken from Moshi at
 * construction, and the nested types are parsed by their own adapters. Through customizationTabs,
 * those nested adapters reach the tab and tab-item adapters. Since nothing is required, an empty
 * object gives a model with every field null. The JSON key allergySubtext is held in the model's
 * id property when read and is written back from it.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ApiProductContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProductContent>() {
  /**
   * The position of each key sets its selectName index, from allergySubtext at 0 to ribbonItems at
   * 8. The when branches in fromJson rely on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("allergySubtext", "description", 
      "headerText", "featureFlag", "ingredients", "links", "customizationTabs", "nutritionalInfo", 
      "ribbonItems")

  /**
   * This one nullable String adapter is shared by allergySubtext, description, headerText and
   * featureFlag.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "id")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "ingredients")

  private val nullableListOfApiProductContentLinkAdapter: JsonAdapter<List<ApiProductContentLink>?> =
      moshi.adapter<List<ApiProductContentLink>?>(Types.newParameterizedType(List::class.java,
      ApiProductContentLink::class.java), emptySet(), "links")

  /**
   * Each tab in the array is decoded by the adapter Moshi supplies for
   * ApiProductContentCustomizationTab.
   */
  private val nullableListOfApiProductContentCustomizationTabAdapter:
      JsonAdapter<List<ApiProductContentCustomizationTab>?> =
      moshi.adapter<List<ApiProductContentCustomizationTab>?>(Types.newParameterizedType(List::class.java,
      ApiProductContentCustomizationTab::class.java), emptySet(), "customizationTabs")

  /**
   * This is a single nested object rather than a list, so absence or JSON null leaves
   * nutritionalInfo null.
   */
  private val nullableApiProductContentNutritionalInfoAdapter:
      JsonAdapter<ApiProductContentNutritionalInfo?> =
      moshi.adapter<ApiProductContentNutritionalInfo?>(ApiProductContentNutritionalInfo::class.java,
      emptySet(), "nutritionalInfo")

  private val nullableListOfApiProductContentRibbonItemsAdapter:
      JsonAdapter<List<ApiProductContentRibbonItems>?> =
      moshi.adapter<List<ApiProductContentRibbonItems>?>(Types.newParameterizedType(List::class.java,
      ApiProductContentRibbonItems::class.java), emptySet(), "ribbonItems")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ApiProductContent").append(')') }

  /**
   * Follows the same loop as the other adapters: a later duplicate key overwrites an earlier one,
   * and unknown keys are skipped.
   */
  override fun fromJson(reader: JsonReader): ApiProductContent {
    reader.beginObject()
    var allergySubtext: String? = null
    var description: String? = null
    var headerText: String? = null
    var featureFlag: String? = null
    var ingredients: List<String>? = null
    var links: List<ApiProductContentLink>? = null
    var customizationTabs: List<ApiProductContentCustomizationTab>? = null
    var nutritionalInfo: ApiProductContentNutritionalInfo? = null
    var ribbonItems: List<ApiProductContentRibbonItems>? = null
    // The loop runs until the reader reports no more names in the current object. Nested objects
    // and arrays are consumed entirely by their delegate adapters, so the reader is always back at
    // this level before the next name.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          allergySubtext = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          headerText = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          featureFlag = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          ingredients = nullableListOfStringAdapter.fromJson(reader)
        }
        5 -> {
          links = nullableListOfApiProductContentLinkAdapter.fromJson(reader)
        }
        6 -> {
          customizationTabs = nullableListOfApiProductContentCustomizationTabAdapter.fromJson(reader)
        }
        7 -> {
          nutritionalInfo = nullableApiProductContentNutritionalInfoAdapter.fromJson(reader)
        }
        8 -> {
          ribbonItems = nullableListOfApiProductContentRibbonItemsAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The allergySubtext value is passed as id. For example, {"allergySubtext":"Contains nuts"}
    // gives id = "Contains nuts" with every other field null.
    return ApiProductContent(
        id = allergySubtext,
        description = description,
        headerText = headerText,
        featureFlag = featureFlag,
        ingredients = ingredients,
        links = links,
        customizationTabs = customizationTabs,
        nutritionalInfo = nutritionalInfo,
        ribbonItems = ribbonItems
    )
  }

  /**
   * Emits the keys in the same order as options and takes the allergySubtext value from id. As a
   * result, reading this output back with fromJson puts that text into id again.
   */
  override fun toJson(writer: JsonWriter, value_: ApiProductContent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("allergySubtext")
    // The name written just above is allergySubtext, while the value comes from the model's id
    // property.
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("headerText")
    nullableStringAdapter.toJson(writer, value_.headerText)
    writer.name("featureFlag")
    nullableStringAdapter.toJson(writer, value_.featureFlag)
    writer.name("ingredients")
    nullableListOfStringAdapter.toJson(writer, value_.ingredients)
    writer.name("links")
    nullableListOfApiProductContentLinkAdapter.toJson(writer, value_.links)
    writer.name("customizationTabs")
    nullableListOfApiProductContentCustomizationTabAdapter.toJson(writer, value_.customizationTabs)
    writer.name("nutritionalInfo")
    nullableApiProductContentNutritionalInfoAdapter.toJson(writer, value_.nutritionalInfo)
    writer.name("ribbonItems")
    nullableListOfApiProductContentRibbonItemsAdapter.toJson(writer, value_.ribbonItems)
    writer.endObject()
  }
}
