/*
 * Converts ApiBundleRequest to and from JSON, using a string adapter for the two required ids and
 * a nullable list adapter for the line items. fromJson collects fields into locals and skips
 * unknown keys. It then calls the constructor directly, because no key is tracked for defaults and
 * no mask or reflection is involved. toJson writes the three fields in the same order as the name
 * table.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused", "AnnotateVersionCheck", "RedundantVisibilityModifier",
    "RemoveRedundantBackticks")
public class ApiBundleRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiBundleRequest>() {
    /**
     * selectName maps keys to 0 to 2 in this order, which matches the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bundleId", "bundleLineItemId",
            "lineItems")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "bundleId")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "lineItems")

    override fun fromJson(reader: JsonReader): ApiBundleRequest {
        var bundleId: String? = null
        var bundleLineItemId: String? = null
        var lineItems: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for either id throws unexpectedNull at once, while an
                    // absent key throws missingProperty only when the object is built.
                    bundleId = stringAdapter.fromJson(reader)
                    if (bundleId == null) {
                        throw Util.unexpectedNull("bundleId", "bundleId", reader)
                    }
                }
                1 -> {
                    bundleLineItemId = stringAdapter.fromJson(reader)
                    if (bundleLineItemId == null) {
                        throw Util.unexpectedNull("bundleLineItemId", "bundleLineItemId", reader)
                    }
                }
                // lineItems may be null or absent; either way the local stays null and null
                // reaches the constructor.
                2 -> lineItems = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    /** Unknown name, skip it */
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"bundleId":"b"} reaches here with bundleLineItemId still null and fails with
        // missingProperty for "bundleLineItemId".
        return ApiBundleRequest(
            bundleId = bundleId ?: throw Util.missingProperty("bundleId", "bundleId", reader),
            bundleLineItemId = bundleLineItemId ?: throw Util.missingProperty("bundleLineItemId",
                "bundleLineItemId", reader),
            lineItems = lineItems
        )
    }

    /**
     * A null value throws rather than writing JSON null; nullSafe() gives an adapter that accepts
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: ApiBundleRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bundleId")
        stringAdapter.toJson(writer, value_.bundleId)
        writer.name("bundleLineItemId")
        stringAdapter.toJson(writer, value_.bundleLineItemId)
        writer.name("lineItems")
        nullableListOfStringAdapter.toJson(writer, value_.lineItems)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ApiBundleRequest)"
}
