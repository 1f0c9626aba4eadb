/*
 * Converts a JSON object to and from ApiCreateOrder. fromJson matches each key against options by
 * index and stores each value in a local variable. It builds the object when the JSON object ends,
 * and fails if placeId or source is absent or null. toJson writes all seven keys in a fixed order
 * through the same per-type adapters, which the Moshi instance supplies at construction.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ApiCreateOrderJsonAdapter(moshi: Moshi) : JsonAdapter<ApiCreateOrder>() {
    /**
     * Each name's position here is the index its when branch in fromJson matches on, so reordering
     * this list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("placeId", "products", "source", "specialInstructions", "zone", "discounts", "bundles")
    /**
     * placeId and source share this non-null adapter; the name passed only labels errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "placeId")
    /**
     * Types.newParameterizedType builds the List<ApiProduct> type at run time, because class
     * literals cannot carry type arguments.
     */
    private val nullableListOfApiProductAdapter: JsonAdapter<List<ApiProduct>?> = moshi.adapter<List<ApiProduct>?>(Types.newParameterizedType(MutableList::class.java, ApiProduct::class.java), emptySet(), "products")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "specialInstructions")
    private val nullableListOfApiDiscountAdapter: JsonAdapter<List<ApiDiscount>?> = moshi.adapter<List<ApiDiscount>?>(Types.newParameterizedType(MutableList::class.java, ApiDiscount::class.java), emptySet(), "discounts")
    private val nullableListOfApiBundleRequestAdapter: JsonAdapter<List<ApiBundleRequest>?> = moshi.adapter<List<ApiBundleRequest>?>(Types.newParameterizedType(MutableList::class.java, ApiBundleRequest::class.java), emptySet(), "bundles")
    override fun toString(): String {
        // Capacity 36 is the length of GeneratedJsonAdapter(ApiCreateOrder): 21 + 14 + 1.
        return StringBuilder(36).append("GeneratedJsonAdapter(").append("ApiCreateOrder").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): ApiCreateOrder {
        var placeId: String? = null
        var products: List<ApiProduct>? = null
        var source: String? = null
        var specialInstructions: String? = null
        var zone: String? = null
        var discounts: List<ApiDiscount>? = null
        var bundles: List<ApiBundleRequest>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required field throws unexpectedNull here, while an
                // absent key is caught as missingProperty after the loop.
                0 -> placeId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("placeId", "placeId", reader)
                // For optional fields, an explicit null and an absent key both leave the local at
                // null, so the two cases cannot be told apart afterwards.
                1 -> products = this.nullableListOfApiProductAdapter.fromJson(reader)
                2 -> source = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source", reader)
                3 -> specialInstructions = this.nullableStringAdapter.fromJson(reader)
                4 -> zone = this.nullableStringAdapter.fromJson(reader)
                5 -> discounts = this.nullableListOfApiDiscountAdapter.fromJson(reader)
                6 -> bundles = this.nullableListOfApiBundleRequestAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        // No default-argument path is needed, because every constructor parameter is passed and
        // absent optional ones are passed as null.
        return ApiCreateOrder(placeId = placeId ?: throw Util.missingProperty("placeId", "placeId", reader),
                products = products,
                source = source ?: throw Util.missingProperty("source", "source", reader),
                specialInstructions = specialInstructions,
                zone = zone,
                discounts = discounts,
                bundles = bundles)
    }

    override fun toJson(writer: JsonWriter, value_: ApiCreateOrder?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            // Whether the null-valued keys below appear as JSON null or are dropped depends on the
            // writer's serializeNulls setting.
            writer.name("placeId")
            this.stringAdapter.toJson(writer, value_.placeId)
            writer.name("products")
            this.nullableListOfApiProductAdapter.toJson(writer, value_.products)
            writer.name("source")
            this.stringAdapter.toJson(writer, value_.source)
            writer.name("specialInstructions")
            this.nullableStringAdapter.toJson(writer, value_.specialInstructions)
            writer.name("zone")
            this.nullableStringAdapter.toJson(writer, value_.zone)
            writer.name("discounts")
            this.nullableListOfApiDiscountAdapter.toJson(writer, value_.discounts)
            writer.name("bundles")
            this.nullableListOfApiBundleRequestAdapter.toJson(writer, value_.bundles)
            writer.endObject()
        }
    }
}
