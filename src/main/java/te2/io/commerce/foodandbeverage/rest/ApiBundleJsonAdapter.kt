/*
 * Converts JSON objects to ApiBundle and back with Moshi. Adapters for each field type are taken
 * from the Moshi instance when the adapter is built. A fixed name table lets fromJson map each
 * incoming key to a slot index. fromJson collects values into locals and tracks in a bit mask
 * whether "quantity" appeared. It then either calls the ApiBundle constructor directly or, through
 * reflection, the Kotlin defaults constructor, so the class supplies its own default for a missing
 * quantity. toJson writes all eight fields in the same order as the name table.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "AnnotateVersionCheck", "RedundantVisibilityModifier",
    "RemoveRedundantBackticks")
public class ApiBundleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiBundle>() {
    /**
     * The order here must match the when branches in fromJson: selectName returns 0 for "bundleId"
     * through 7 for "lineItems", and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bundleId", "bundleLineItemId",
            "price", "displayPrice", "displayName", "quantity", "images", "lineItems")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "bundleId")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "price")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "quantity")

    private val nullableListOfApiImageAdapter: JsonAdapter<List<ApiImage>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ApiImage::class.java),
            emptySet(), "images")

    private val mutableListOfStringAdapter: JsonAdapter<MutableList<String>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
            emptySet(), "lineItems")

    @Volatile
    private var constructorRef: Constructor<ApiBundle>? = null

    override fun fromJson(reader: JsonReader): ApiBundle {
        var bundleId: String? = null
        var bundleLineItemId: String? = null
        var price: Double? = null
        var displayPrice: String? = null
        var displayName: String? = null
        var quantity: Int? = 0
        var images: List<ApiImage>? = null
        var lineItems: MutableList<String>? = null
        // Each bit is cleared once the matching defaulted parameter has been read
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> bundleId = nullableStringAdapter.fromJson(reader)
                1 -> bundleLineItemId = nullableStringAdapter.fromJson(reader)
                2 -> price = nullableDoubleAdapter.fromJson(reader)
                3 -> displayPrice = nullableStringAdapter.fromJson(reader)
                4 -> displayName = nullableStringAdapter.fromJson(reader)
                5 -> {
                    // An explicit JSON null for "quantity" fails here because the field is a
                    // non-null Int. Clearing bit 5 (value 0x20, the sixth constructor parameter)
                    // records that the JSON supplied it.
                    quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
                        "quantity", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> images = nullableListOfApiImageAdapter.fromJson(reader)
                // A null "lineItems" value fails at once; an absent key is caught only after the
                // loop, by missingProperty.
                7 -> lineItems = mutableListOfStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("lineItems", "lineItems", reader)
                -1 -> {
                    /** Unknown name, skip it */
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals all ones except bit 5 only when "quantity" was read: -1 and 0xffffffdf
        // gives 0xffffffdf. Every argument is then known, so the public constructor is called
        // without reflection.
        return if (mask0 == 0xffffffdf.toInt()) {
            ApiBundle(
                bundleId = bundleId,
                bundleLineItemId = bundleLineItemId,
                price = price,
                displayPrice = displayPrice,
                displayName = displayName,
                quantity = quantity!!,
                images = images,
                lineItems = lineItems ?: throw Util.missingProperty("lineItems", "lineItems",
                    reader)
            )
        } else {
            // With "quantity" absent the mask stays -1. The lookup asks for the constructor that
            // takes the eight fields plus an int mask and a marker, which Kotlin emits for classes
            // whose parameters have defaults.
            val localConstructor: Constructor<ApiBundle> =
                this.constructorRef
                    ?: @Suppress("UNCHECKED_CAST")
                    (ApiBundle::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, Double::class.javaObjectType,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        List::class.java, List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
            // The mask tells the constructor to use its declared default for each parameter whose
            // bit is still set, so quantity comes from ApiBundle rather than from the local; the
            // trailing null fills the marker parameter.
            localConstructor.newInstance(
                bundleId,
                bundleLineItemId,
                price,
                displayPrice,
                displayName,
                quantity,
                images,
                lineItems ?: throw Util.missingProperty("lineItems", "lineItems", reader),
                    mask0, /*DefaultConstructorMarker*/null
            )
        }
    }

    /**
     * Rejects a null ApiBundle instead of writing JSON null; callers that need null output wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ApiBundle?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bundleId")
        nullableStringAdapter.toJson(writer, value_.bundleId)
        writer.name("bundleLineItemId")
        nullableStringAdapter.toJson(writer, value_.bundleLineItemId)
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value_.price)
        writer.name("displayPrice")
        nullableStringAdapter.toJson(writer, value_.displayPrice)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("quantity")
        intAdapter.toJson(writer, value_.quantity)
        writer.name("images")
        nullableListOfApiImageAdapter.toJson(writer, value_.images)
        writer.name("lineItems")
        mutableListOfStringAdapter.toJson(writer, value_.lineItems)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ApiBundle)"
}
