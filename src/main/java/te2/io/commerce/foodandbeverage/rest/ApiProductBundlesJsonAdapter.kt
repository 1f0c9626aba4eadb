/*
 * Converts between the JSON object for a product bundle and ApiProductBundles using Moshi,
 * handling nine keys. A delegate adapter for each value type is obtained from the Moshi instance
 * once at construction, and the same delegates serve both fromJson and toJson. On reading, the
 * JSON key productId fills the model's id and is the only required value. Every other key is
 * optional and may be null or absent. On writing, all nine keys are emitted in a fixed order, and
 * optional values are passed to their delegates even when null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ApiProductBundlesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProductBundles>() {
  /**
   * The key order here sets the indices that selectName returns in fromJson, so productId is 0 and
   * displayUpsellPrice is 8. Inserting or reordering a key means renumbering the when branches to
   * match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("productId", "content",
      "defaultModifiers", "displayName", "images", "modifierGroups", "upsellPrice",
      "currency", "displayUpsellPrice")

  /**
   * This non-null String adapter is used only for productId. The last argument is the property
   * name Moshi uses in its error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val nullableApiProductContentAdapter: JsonAdapter<ApiProductContent?> =
      moshi.adapter<ApiProductContent?>(ApiProductContent::class.java, emptySet(), "content")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "defaultModifiers")

  /**
   * This one nullable String adapter is shared by displayName, currency and displayUpsellPrice.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "displayName")

  private val nullableListOfApiImageAdapter: JsonAdapter<List<ApiImage>?> =
      moshi.adapter<List<ApiImage>?>(Types.newParameterizedType(List::class.java, ApiImage::class.java),
      emptySet(), "images")

  private val nullableListOfApiProductModifierGroupsAdapter:
      JsonAdapter<List<ApiProductModifierGroups>?> =
      moshi.adapter<List<ApiProductModifierGroups>?>(Types.newParameterizedType(List::class.java,
      ApiProductModifierGroups::class.java), emptySet(), "modifierGroups")

  /**
   * The boxed Double type lets a JSON null be read as a null upsellPrice instead of being forced
   * into a primitive double.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "upsellPrice")

  /**
   * The 39 is only the StringBuilder's starting capacity, and it matches the length of
   * GeneratedJsonAdapter(ApiProductBundles).
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ApiProductBundles").append(')') }

  /**
   * Reads one JSON object and collects each recognized key into a local, building the model only
   * after the closing brace. Keys may therefore come in any order, and a repeated key keeps its
   * last value.
   */
  override fun fromJson(reader: JsonReader): ApiProductBundles {
    reader.beginObject()
    // Every local starts as null, so after the loop a null id means productId never appeared.
    var id: String? = null
    var content: ApiProductContent? = null
    var defaultModifiers: List<String>? = null
    var displayName: String? = null
    var images: List<ApiImage>? = null
    var modifierGroups: List<ApiProductModifierGroups>? = null
    var upsellPrice: Double? = null
    var currency: String? = null
    var displayUpsellPrice: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A productId that is present but set to JSON null fails here at once through
          // Util.unexpectedNull, instead of being stored.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "productId",
              reader)
        }
        1 -> {
          content = nullableApiProductContentAdapter.fromJson(reader)
        }
        2 -> {
          defaultModifiers = nullableListOfStringAdapter.fromJson(reader)
        }
        3 -> {
          displayName = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          images = nullableListOfApiImageAdapter.fromJson(reader)
        }
        5 -> {
          modifierGroups = nullableListOfApiProductModifierGroupsAdapter.fromJson(reader)
        }
        6 -> {
          upsellPrice = nullableDoubleAdapter.fromJson(reader)
        }
        7 -> {
          currency = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          displayUpsellPrice = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader at the next key, so extra
          // fields in the payload do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If productId was absent, Util.missingProperty raises an error that names both id and
    // productId. For example, {"displayName":"x"} fails here, while {"productId":"p1"} yields a
    // bundle with every other field null.
    return ApiProductBundles(
        id = id ?: throw Util.missingProperty("id", "productId", reader),
        content = content,
        defaultModifiers = defaultModifiers,
        displayName = displayName,
        images = images,
        modifierGroups = modifierGroups,
        upsellPrice = upsellPrice,
        currency = currency,
        displayUpsellPrice = displayUpsellPrice
    )
  }

  /**
   * Writes each property under its JSON key, in the same order as options. A null top-level bundle
   * is rejected rather than written as a JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ApiProductBundles?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productId")
    stringAdapter.toJson(writer, value_.id)
    writer.name("content")
    nullableApiProductContentAdapter.toJson(writer, value_.content)
    writer.name("defaultModifiers")
    nullableListOfStringAdapter.toJson(writer, value_.defaultModifiers)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("images")
    nullableListOfApiImageAdapter.toJson(writer, value_.images)
    writer.name("modifierGroups")
    nullableListOfApiProductModifierGroupsAdapter.toJson(writer, value_.modifierGroups)
    writer.name("upsellPrice")
    nullableDoubleAdapter.toJson(writer, value_.upsellPrice)
    writer.name("currency")
    nullableStringAdapter.toJson(writer, value_.currency)
    writer.name("displayUpsellPrice")
    nullableStringAdapter.toJson(writer, value_.displayUpsellPrice)
    writer.endObject()
  }
}
