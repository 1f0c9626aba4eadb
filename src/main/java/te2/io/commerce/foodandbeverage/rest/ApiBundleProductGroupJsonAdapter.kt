/*
 * Reads and writes ApiBundleProductGroup JSON objects with four fields, using adapters created
 * once from the Moshi instance. fromJson fills locals from recognised keys, skips unknown ones and
 * requires a non-null "id". Whether the "max" key appeared decides how the object is built. If it
 * is present, even as null, the constructor is called directly. If it is absent, a cached
 * reflective constructor lets the class apply its own default for max. toJson emits the four
 * fields in the fixed key order.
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
public class ApiBundleProductGroupJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiBundleProductGroup>() {
    /**
     * selectName returns 0 to 3 by position in this list, and the when branches in fromJson depend
     * on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "displayName", "max",
            "products")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayName")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "max")

    private val nullableListOfApiProductBundlesAdapter: JsonAdapter<List<ApiProductBundles>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ApiProductBundles::class.java),
            emptySet(),
            "products")

    @Volatile
    private var constructorRef: Constructor<ApiBundleProductGroup>? = null

    override fun fromJson(reader: JsonReader): ApiBundleProductGroup {
        var id: String? = null
        var displayName: String? = null
        var max: Int? = null
        var products: List<ApiProductBundles>? = null
        // Each bit is cleared once the matching defaulted parameter has been read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "id" is rejected here with unexpectedNull. A missing key is
                    // a separate case, reported after the loop.
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> displayName = nullableStringAdapter.fromJson(reader)
                2 -> {
                    max = nullableIntAdapter.fromJson(reader)
                    // Bit 2 (value 4) stands for max, the third constructor parameter. It is
                    // cleared even when the value read is null, so an explicit null is passed to
                    // the constructor instead of the default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> products = nullableListOfApiProductBundlesAdapter.fromJson(reader)
                -1 -> {
                    /** Unknown name, skip it */
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"a","max":3} leaves mask0 at 0xfffffffb and takes this branch, while
        // {"id":"a"} leaves it at -1 and takes the reflective branch.
        if (mask0 == 0xfffffffb.toInt()) {
            return ApiBundleProductGroup(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                displayName = displayName,
                max = max,
                products = products
            )
        } else {
            // The signature looked up is the four fields followed by the int mask and the marker
            // type of the Kotlin defaults constructor.
            val localConstructor: Constructor<ApiBundleProductGroup> =
                this.constructorRef ?: ApiBundleProductGroup::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java,
                    Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
            // The final null fills the marker argument. id is checked again here so that a missing
            // "id" fails on both paths.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                displayName,
                max,
                products,
                mask0,
                null)
        }
    }

    /**
     * Null input throws; wrap this adapter with nullSafe() to write JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: ApiBundleProductGroup?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("max")
        nullableIntAdapter.toJson(writer, value_.max)
        writer.name("products")
        nullableListOfApiProductBundlesAdapter.toJson(writer, value_.products)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ApiBundleProductGroup)"
}
