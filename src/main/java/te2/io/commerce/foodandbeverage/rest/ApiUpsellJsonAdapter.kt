/*
 * Converts between JSON objects and ApiUpsell values. The nested content object and the image and
 * product arrays go to adapters resolved from the Moshi instance at construction. fromJson reads
 * the keys in any order into locals and builds the upsell after the object closes. toJson writes
 * content, images and products in that fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ApiUpsellJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiUpsell>() {
    /**
     * The index of each name is what selectName returns, and the branches in fromJson rely on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content", "images", "products")

    private val nullableApiUpsellContentAdapter: JsonAdapter<ApiUpsellContent?> =
            moshi.adapter(ApiUpsellContent::class.java, emptySet(), "content")

    /**
     * Types.newParameterizedType builds List<ApiImage>, so Moshi resolves an adapter for the
     * element type rather than for a raw List.
     */
    private val nullableListOfApiImageAdapter: JsonAdapter<List<ApiImage>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ApiImage::class.java),
            emptySet(), "images")

    private val nullableListOfApiProductAdapter: JsonAdapter<List<ApiProduct>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ApiProduct::class.java),
            emptySet(), "products")

    /**
     * No field is required. An empty object gives ApiUpsell(null, null, null), and an explicit
     * JSON null for any key gives the same result as leaving it out. A repeated key keeps its last
     * value.
     */
    override fun fromJson(reader: JsonReader): ApiUpsell {
        reader.beginObject()
        var content: ApiUpsellContent? = null
        var images: List<ApiImage>? = null
        var products: List<ApiProduct>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> content = nullableApiUpsellContentAdapter.fromJson(reader)
                1 -> images = nullableListOfApiImageAdapter.fromJson(reader)
                2 -> products = nullableListOfApiProductAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the entire value, however deeply nested, so an unknown key does not
                    // throw the loop off its position.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ApiUpsell(
            content,
            images,
            products
        )
    }

    /**
     * A null argument is rejected. Null fields inside the value are still passed to their
     * delegates, and the writer's serializeNulls setting decides whether they appear.
     */
    override fun toJson(writer: JsonWriter, value_: ApiUpsell?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        nullableApiUpsellContentAdapter.toJson(writer, value_.content)
        writer.name("images")
        nullableListOfApiImageAdapter.toJson(writer, value_.images)
        writer.name("products")
        nullableListOfApiProductAdapter.toJson(writer, value_.products)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiUpsell)"
    }
}
