/*
 * Turns ApiProduct objects into JSON objects with nine known keys and back, handing each value to
 * a nested Moshi adapter obtained once from the Moshi instance when the adapter is built. Reading
 * collects every field into locals and skips unknown keys. It then builds the object through the
 * plain constructor, or, when quantity was absent, through a reflective default-argument
 * constructor cached in constructorRef. Writing emits the same nine keys in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiProductJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiProduct>() {
  /**
   * Key order here fixes the indexes that selectName returns in fromJson; reordering this list
   * without renumbering the when branches would route values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lineItemId",
      "productId", "quantity", "displayName", "displayPrice", "price", "modifiers",
      "specialInstructions", "images")

  /**
   * This one adapter is reused for all five nullable String fields, not just lineItemId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "lineItemId")

  /**
   * Non-null Int adapter: a JSON null for quantity makes fromJson throw rather than store 0.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "quantity")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "price")

  private val nullableMutableListOfMapOfStringAnyAdapter:
      JsonAdapter<MutableList<Map<String, Any>>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)),
      emptySet(), "modifiers")

  private val nullableListOfApiImageAdapter: JsonAdapter<List<ApiImage>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiImage::class.java),
      emptySet(), "images")

  // Cached synthetic constructor used when defaults must be applied.
  @Volatile
  private var constructorRef: Constructor<ApiProduct>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ApiProduct").append(')') 
  }

  override fun fromJson(reader: JsonReader): ApiProduct {
    // Bit mask of constructor parameters still needing defaults, starting with every bit set (-1);
    // only bit 2 (value 4, quantity's parameter index) is ever cleared.
    var mask0 = -1
    reader.beginObject()
    var lineItemId: String? = null
    var productId: String? = null
    // 0 is only a placeholder; if quantity never appears, the constructor's default replaces it.
    var quantity: Int = 0
    var displayName: String? = null
    var displayPrice: String? = null
    var price: Double? = null
    var modifiers: MutableList<Map<String, Any>>? = null
    var specialInstructions: String? = null
    var images: List<ApiImage>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> lineItemId = nullableStringAdapter.fromJson(reader)
        1 -> productId = nullableStringAdapter.fromJson(reader)
        2 -> {
            // A quantity that is present but null is an error, while a missing one falls back to
            // the default.
            quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
                "quantity", reader)
            // 0xfffffffb is -1 with bit 2 cleared, so 0xFFFFFFFF and 0xFFFFFFFB gives 0xFFFFFFFB,
            // marking quantity as supplied.
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> displayName = nullableStringAdapter.fromJson(reader)
        4 -> displayPrice = nullableStringAdapter.fromJson(reader)
        5 -> price = nullableDoubleAdapter.fromJson(reader)
        6 -> modifiers = nullableMutableListOfMapOfStringAnyAdapter.fromJson(reader)
        7 -> specialInstructions = nullableStringAdapter.fromJson(reader)
        8 -> images = nullableListOfApiImageAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality here means quantity was read, so every argument is known and the ordinary
    // constructor is enough.
    return if (mask0 == 0xfffffffb.toInt()) {
      ApiProduct(
        lineItemId,
        productId,
        quantity,
        displayName,
        displayPrice,
        price,
        modifiers,
        specialInstructions,
        images
      ) 
    } else {
      // Looks up the Kotlin default-argument constructor (the nine parameters plus an Int mask and
      // a marker) once and caches it; concurrent first calls may each look it up, which only
      // repeats the work.
      val localConstructor: Constructor<ApiProduct> = this.constructorRef ?:
          ApiProduct::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java,
          String::class.java, Double::class.javaObjectType, MutableList::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passing mask0 with bit 2 still set tells the constructor to use quantity's default; the
      // trailing null fills the marker parameter.
      localConstructor.newInstance(
          lineItemId,
      productId,
      quantity,
      displayName,
      displayPrice,
      price,
      modifiers,
      specialInstructions,
      images,
      mask0,
      null
      )
    }
  }

  /**
   * Writes all nine keys in options order; null fields are handed to the nullable adapters rather
   * than skipped here.
   */
  override fun toJson(writer: JsonWriter, value_: ApiProduct?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("lineItemId")
    nullableStringAdapter.toJson(writer, value_.lineItemId)

    writer.name("productId")
    nullableStringAdapter.toJson(writer, value_.productId)

    writer.name("quantity")
    intAdapter.toJson(writer, value_.quantity)

    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)

    writer.name("displayPrice")
    nullableStringAdapter.toJson(writer, value_.displayPrice)

    writer.name("price")
    nullableDoubleAdapter.toJson(writer, value_.price)

    writer.name("modifiers")
    nullableMutableListOfMapOfStringAnyAdapter.toJson(writer, value_.modifiers)

    writer.name("specialInstructions")
    nullableStringAdapter.toJson(writer, value_.specialInstructions)

    writer.name("images")
    nullableListOfApiImageAdapter.toJson(writer, value_.images)

    writer.endObject()
  }
}
