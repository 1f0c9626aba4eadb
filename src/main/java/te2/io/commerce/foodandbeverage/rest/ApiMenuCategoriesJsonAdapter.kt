/*
 * Converts JSON objects to and from ApiMenuCategories with Moshi, using one adapter per distinct
 * property type. fromJson collects values into local variables and tracks in a bitmask whether
 * eligibleForPromotion was read. It then builds the result through the plain constructor or
 * through a cached, reflectively found constructor that takes the mask. toJson writes the ten
 * properties back in the same order as the options keys.
 */
package te2.io.commerce.foodandbeverage.rest

import com.renvodex.te2.core.model.poimenu.ApiMenuSchedule
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiMenuCategoriesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiMenuCategories>() {
    /**
     * selectName returns the position of a key in this list: "id" is 0 and "eligibleForPromotion"
     * is 9, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "bundles",
        "categoryGroup", "children", "displayName", "featuredProducts", "products",
        "schedule", "validAt", "eligibleForPromotion")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * One adapter serves all five list properties: bundles, children, featuredProducts, products
     * and validAt.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "bundles")

    /**
     * Shared by categoryGroup and displayName. Unlike in ApiMenuBundles, displayName may be null
     * or missing here.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "categoryGroup")

    private val nullableApiMenuScheduleAdapter: JsonAdapter<ApiMenuSchedule?> =
        moshi.adapter(ApiMenuSchedule::class.java, emptySet(), "schedule")

    /**
     * Non-null adapter, so a JSON null comes back as null and fromJson rejects it with
     * unexpectedNull.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "eligibleForPromotion")

    /**
     * Cached after the first reflective lookup and read by all later calls that need the
     * mask-taking constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ApiMenuCategories>? = null

    /**
     * 39 is the exact length: 21 characters for the prefix, 17 for "ApiMenuCategories" and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
                append("GeneratedJsonAdapter(").append("ApiMenuCategories").append(')') }

    override fun fromJson(reader: JsonReader): ApiMenuCategories {
        var id: String? = null
        var bundles: List<String>? = null
        var categoryGroup: String? = null
        var children: List<String>? = null
        var displayName: String? = null
        var featuredProducts: List<String>? = null
        var products: List<String>? = null
        var schedule: ApiMenuSchedule? = null
        var validAt: List<String>? = null
        // Holds false only until the key is read; if the key is absent, the mask makes the
        // constructor apply its own default instead.
        var eligibleForPromotion: Boolean = false
        // Bit 9 (0x200) stands for eligibleForPromotion, the tenth constructor parameter. Every
        // bit starts set.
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

                    1 -> bundles = nullableListOfStringAdapter.fromJson(reader)

                    2 -> categoryGroup = nullableStringAdapter.fromJson(reader)

                    3 -> children = nullableListOfStringAdapter.fromJson(reader)

                    4 -> displayName = nullableStringAdapter.fromJson(reader)

                    5 -> featuredProducts = nullableListOfStringAdapter.fromJson(reader)

                    6 -> products = nullableListOfStringAdapter.fromJson(reader)

                    7 -> schedule = nullableApiMenuScheduleAdapter.fromJson(reader)

                    8 -> validAt = nullableListOfStringAdapter.fromJson(reader)

                    9 -> {
                        eligibleForPromotion = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("eligibleForPromotion",
                                "eligibleForPromotion", reader)
                        // Cleared only after a non-null boolean has been read successfully.
                        mask = mask and 0x200.inv()
                    }
                }
            }
            endObject()
        }

        // 0xfffffdff is -1 with only bit 9 cleared, which means eligibleForPromotion was present.
        // A missing id still throws missingProperty.
        if (mask == 0xfffffdff.toInt()) {
            return ApiMenuCategories(
                id ?: throw Util.missingProperty("id", "id", reader),
                bundles,
                categoryGroup,
                children,
                displayName,
                featuredProducts,
                products,
                schedule,
                validAt,
                eligibleForPromotion)
        } else {
            // The lookup signature is the ten property types followed by the primitive Int mask
            // and the marker type; it has to match the declared parameter list exactly.
            val localConstructor = constructorRef
                    ?: ApiMenuCategories::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, String::class.java, List::class.java, String::class.java,
                    List::class.java, List::class.java, ApiMenuSchedule::class.java, List::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }

            // Passing mask -1 sets bit 9, so the constructor ignores the false passed for
            // eligibleForPromotion and uses its declared default. The final null fills the marker.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                bundles,
                categoryGroup,
                children,
                displayName,
                featuredProducts,
                products,
                schedule,
                validAt,
                eligibleForPromotion,
                mask,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ApiMenuCategories?) {
        // This adapter cannot write a null root value itself; the nullSafe wrapper named in the
        // message handles that case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        with(writer) {
            beginObject()

            // Every property is written on each call. Null strings and lists are emitted as JSON
            // null or dropped, depending on the writer's serializeNulls setting.
            name("id")
            stringAdapter.toJson(writer, value_.id)
            name("bundles")
            nullableListOfStringAdapter.toJson(writer, value_.bundles)
            name("categoryGroup")
            nullableStringAdapter.toJson(writer, value_.categoryGroup)
            name("children")
            nullableListOfStringAdapter.toJson(writer, value_.children)
            name("displayName")
            nullableStringAdapter.toJson(writer, value_.displayName)
            name("featuredProducts")
            nullableListOfStringAdapter.toJson(writer, value_.featuredProducts)
            name("products")
            nullableListOfStringAdapter.toJson(writer, value_.products)
            name("schedule")
            nullableApiMenuScheduleAdapter.toJson(writer, value_.schedule)
            name("validAt")
            nullableListOfStringAdapter.toJson(writer, value_.validAt)
            name("eligibleForPromotion")
            booleanAdapter.toJson(writer, value_.eligibleForPromotion)
            endObject()
        }
    }
}
