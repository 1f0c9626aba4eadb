/*
 * Converts JSON objects to and from ApiMenuBundles with Moshi, using property adapters fetched
 * once from the given Moshi instance. fromJson reads the keys into local variables and uses a
 * bitmask to record whether maxQuantity was present. When maxQuantity was present it calls the
 * plain constructor. Otherwise it calls a mask-taking constructor found by reflection and cached.
 * toJson writes all nine properties back in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiMenuBundlesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiMenuBundles>() {
    /**
     * The key order fixes the index that selectName returns, so the when branches in fromJson must
     * stay in step with it: "id" is 0 and "maxQuantity" is 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "displayName", "content", "price", "currency", "displayPrice", "productGroups",
        "images", "maxQuantity")

    /**
     * Shared by id and displayName, which are both required. A JSON null read through it comes
     * back as null, and fromJson turns that into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableApiProductContentAdapter: JsonAdapter<ApiProductContent?> =
        moshi.adapter(ApiProductContent::class.java, emptySet(), "content")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "price")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "currency")

    private val nullableListOfApiBundleProductGroupAdapter:
        JsonAdapter<List<ApiBundleProductGroup>?> = moshi.adapter(Types.newParameterizedType(
        List::class.java, ApiBundleProductGroup::class.java), emptySet(), "productGroups")

    private val nullableListOfApiImageAdapter: JsonAdapter<List<ApiImage>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ApiImage::class.java), emptySet(),
            "images")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "maxQuantity")

    /**
     * Looked up on the first call that needs the mask-taking constructor and reused after that.
     * Because the field is volatile, other threads see the write; concurrent first calls may each
     * do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ApiMenuBundles>? = null

    /**
     * 36 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 14 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
                append("GeneratedJsonAdapter(").append("ApiMenuBundles").append(')') }

    override fun fromJson(reader: JsonReader): ApiMenuBundles {
        var id: String? = null
        var displayName: String? = null
        var content: ApiProductContent? = null
        var price: Double? = null
        var currency: String? = null
        var displayPrice: String? = null
        var productGroups: List<ApiBundleProductGroup>? = null
        var images: List<ApiImage>? = null
        var maxQuantity: Int? = null
        // Starts with every bit set. Bit 8 (0x100) stands for maxQuantity, the ninth constructor
        // parameter.
        var mask: Int = -1

        with(reader) {
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                    0 -> {
                        id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                            "id", reader)
                    }
                    1 -> {
                        displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "displayName", "displayName", reader)
                    }
                    2 -> content = nullableApiProductContentAdapter.fromJson(reader)

                    3 -> price = nullableDoubleAdapter.fromJson(reader)

                    4 -> currency = nullableStringAdapter.fromJson(reader)

                    5 -> displayPrice = nullableStringAdapter.fromJson(reader)

                    6 -> productGroups = nullableListOfApiBundleProductGroupAdapter.fromJson(reader)

                    7 -> images = nullableListOfApiImageAdapter.fromJson(reader)

                    8 -> {
                        maxQuantity = nullableIntAdapter.fromJson(reader)
                        // The bit is cleared even when the value is null, so an explicit null
                        // maxQuantity is passed through as null rather than defaulted.
                        mask = mask and 0x100.inv()
                    }
                }
            }
            endObject()
        }

        // 0xfffffeff is -1 with only bit 8 cleared, so this branch runs exactly when maxQuantity
        // was read. A missing id or displayName still throws missingProperty.
        if (mask == 0xfffffeff.toInt()) {
            return ApiMenuBundles(
                id ?: throw Util.missingProperty("id", "id", reader),
                displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
                content,
                price,
                currency,
                displayPrice,
                productGroups,
                images,
                maxQuantity)
        } else {
            // Reached when maxQuantity was absent, so mask is still -1. Under Kotlin's
            // default-argument scheme, each set bit makes this constructor use the declared
            // default of that parameter instead of the value passed.
            val localConstructor = constructorRef
                    ?: ApiMenuBundles::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, ApiProductContent::class.java,
                    Double::class.javaObjectType, String::class.java,
                    String::class.java, List::class.java, List::class.java, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER) .also {
                        constructorRef = it }

            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
                    displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
                    content, price,
                    currency, displayPrice, productGroups, images, maxQuantity,
                    mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ApiMenuBundles?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        with(writer) {
            beginObject()

            // Properties are written in the same order as the options keys. Null values go through
            // the nullable adapters, and the writer drops them unless serializeNulls is on.
            name("id")
            stringAdapter.toJson(this, value_.id)
            name("displayName")
            stringAdapter.toJson(this, value_.displayName)
            name("content")
            nullableApiProductContentAdapter.toJson(this, value_.content)
            name("price")
            nullableDoubleAdapter.toJson(this, value_.price)
            name("currency")
            nullableStringAdapter.toJson(this, value_.currency)
            name("displayPrice")
            nullableStringAdapter.toJson(this, value_.displayPrice)
            name("productGroups")
            nullableListOfApiBundleProductGroupAdapter.toJson(this, value_.productGroups)
            name("images")
            nullableListOfApiImageAdapter.toJson(this, value_.images)
            name("maxQuantity")
            nullableIntAdapter.toJson(this, value_.maxQuantity)
            endObject()
        }
    }
}
