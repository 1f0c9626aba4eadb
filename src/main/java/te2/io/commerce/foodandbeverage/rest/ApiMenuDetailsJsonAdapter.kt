/*
 * Reads and writes ApiMenuDetails as a JSON object of nine members: an id string, six lists, one
 * schedule and a content object. Each member gets its own Moshi adapter, looked up once when this
 * adapter is built and reused on every call. fromJson walks the object key by key, dispatches each
 * key by option index to the matching adapter, and holds the results in locals until it builds one
 * ApiMenuDetails. toJson writes the same nine names in option order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.renvodex.te2.core.model.poimenu.ApiMenuSchedule
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ApiMenuDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiMenuDetails>() {
  /**
   * Indices 0 to 8 follow this order and must stay in step with the when branches in fromJson; for
   * example, "discounts" is index 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "categories", "bundles",
      "products", "itemSchedules", "schedule", "discounts", "links", "content")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The element type is passed through Types.newParameterizedType, so Moshi picks an adapter for
   * List<ApiMenuCategories> rather than for a raw List; the other list members follow the same
   * pattern.
   */
  private val categoriesAdapter: JsonAdapter<List<ApiMenuCategories>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiMenuCategories::class.java),
      emptySet(), "categories")

  private val bundlesAdapter: JsonAdapter<List<ApiMenuBundles>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiMenuBundles::class.java),
      emptySet(), "bundles")

  private val productsAdapter: JsonAdapter<List<ApiProductDetails>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiProductDetails::class.java),
      emptySet(), "products")

  private val itemSchedulesAdapter: JsonAdapter<List<ApiMenuSchedule>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiMenuSchedule::class.java),
      emptySet(), "itemSchedules")

  /**
   * schedule is a single ApiMenuSchedule, while itemSchedules holds a list of the same type, so
   * each needs its own adapter.
   */
  private val scheduleAdapter: JsonAdapter<ApiMenuSchedule?> = moshi.adapter(
      ApiMenuSchedule::class.java, emptySet(), "schedule")

  private val discountsAdapter: JsonAdapter<List<ApiDiscountType>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiDiscountType::class.java),
      emptySet(), "discounts")

  private val linksAdapter: JsonAdapter<List<ApiMenuLinks>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiMenuLinks::class.java),
      emptySet(), "links")

  private val contentAdapter: JsonAdapter<ApiMenuContent?> =
      moshi.adapter(ApiMenuContent::class.java, emptySet(), "content")

  /**
   * 36 is the exact length of the result: 21 prefix characters, 14 for the type name and one
   * closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("ApiMenuDetails").append(')') }

  /**
   * Every field starts null, so any member absent from the input stays null. For
   * {"id":"m1","extra":1}, id becomes "m1", extra is skipped at index -1, and the other eight
   * fields are null.
   */
  override fun fromJson(reader: JsonReader): ApiMenuDetails {
    var id: String? = null
    var categories: List<ApiMenuCategories>? = null
    var bundles: List<ApiMenuBundles>? = null
    var products: List<ApiProductDetails>? = null
    var itemSchedules: List<ApiMenuSchedule>? = null
    var schedule: ApiMenuSchedule? = null
    var discounts: List<ApiDiscountType>? = null
    var links: List<ApiMenuLinks>? = null
    var content: ApiMenuContent? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
        1 -> categories = categoriesAdapter.fromJson(reader)
        2 -> bundles = bundlesAdapter.fromJson(reader)
        3 -> products = productsAdapter.fromJson(reader)
        4 -> itemSchedules = itemSchedulesAdapter.fromJson(reader)
        5 -> schedule = scheduleAdapter.fromJson(reader)
        6 -> discounts = discountsAdapter.fromJson(reader)
        7 -> links = linksAdapter.fromJson(reader)
        8 -> content = contentAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader at the next key, so hasNext
          // and selectName see a name again.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApiMenuDetails(
        id = id,
        categories = categories,
        bundles = bundles,
        products = products,
        itemSchedules = itemSchedules,
        schedule = schedule,
        discounts = discounts,
        links = links,
        content = content
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApiMenuDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every member is written whether it is null or not, and how a null value comes out is left to
    // that member's adapter.
    writer.beginObject()
    writer.name("id")
    this.stringAdapter.toJson(writer, value_.id)
    writer.name("categories")
    this.categoriesAdapter.toJson(writer, value_.categories)
    writer.name("bundles")
    this.bundlesAdapter.toJson(writer, value_.bundles)
    writer.name("products")
    this.productsAdapter.toJson(writer, value_.products)
    writer.name("itemSchedules")
    this.itemSchedulesAdapter.toJson(writer, value_.itemSchedules)
    writer.name("schedule")
    this.scheduleAdapter.toJson(writer, value_.schedule)
    writer.name("discounts")
    this.discountsAdapter.toJson(writer, value_.discounts)
    writer.name("links")
    this.linksAdapter.toJson(writer, value_.links)
    writer.name("content")
    this.contentAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
