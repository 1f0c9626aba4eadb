/*
 * Converts between JSON objects and ApiSubmitAndCheckinResponse values for Moshi. Construction
 * looks up one delegate adapter per distinct field type, and both directions then share those
 * delegates. fromJson matches each key by its index in a fixed name table, collects values into
 * locals, and builds the response once the object closes. toJson writes the same keys in the same
 * order. Only orderId is required; the other twenty fields accept either absence or JSON null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class ApiSubmitAndCheckinResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiSubmitAndCheckinResponse>() {
    /**
     * selectName returns the position of a key in this list, so the branch numbers in fromJson
     * depend on this exact order. Adding or reordering a name means renumbering those branches.
     * Any key not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orderId",
            "currency", "checkinLink", "orderStatus", "orderSubtotal", "displayOrderSubtotal",
            "orderTax", "displayOrderTax", "orderTotal", "displayOrderTotal", "products", "source",
            "specialInstructions", "upsell", "customerName", "zone", "externalOrderId",
            "orderProblems", "posOrderId", "token", "estimatedPrepTime")

    /**
     * Non-nullable delegate kept for orderId alone, so a JSON null there is rejected rather than
     * passed through.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "orderId")

    /**
     * One instance serves every optional string field, not only currency.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "currency")

    /**
     * javaObjectType requests the boxed Double, whose adapter accepts JSON null, while the
     * primitive double adapter would reject it. Subtotal, tax and total all share this delegate.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "orderSubtotal")

    private val nullableListOfApiProductAdapter: JsonAdapter<List<ApiProduct>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ApiProduct::class.java),
            emptySet(), "products")

    private val nullableApiUpsellAdapter: JsonAdapter<ApiUpsell?> =
            moshi.adapter(ApiUpsell::class.java, emptySet(), "upsell")

    private val nullableApiOrderProblemsAdapter: JsonAdapter<ApiOrderProblems?> =
            moshi.adapter(ApiOrderProblems::class.java, emptySet(), "orderProblems")

    /**
     * Moshi has no built-in Date adapter, so constructing this class fails unless the supplied
     * Moshi instance can resolve Date.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> =
            moshi.adapter(Date::class.java, emptySet(), "estimatedPrepTime")

    /**
     * Locals start as null, so a key absent from the input leaves its field null. If a key
     * repeats, the later value overwrites the earlier one. For example,
     * {"orderId":"A1","zone":null,"x":1} takes branch 0, then branch 15, which sets zone to null,
     * then -1, which skips x.
     */
    override fun fromJson(reader: JsonReader): ApiSubmitAndCheckinResponse {
        reader.beginObject()
        var orderId: String? = null
        var currency: String? = null
        var checkinLink: String? = null
        var orderStatus: String? = null
        var orderSubtotal: Double? = null
        var displayOrderSubtotal: String? = null
        var orderTax: Double? = null
        var displayOrderTax: String? = null
        var orderTotal: Double? = null
        var displayOrderTotal: String? = null
        var products: List<ApiProduct>? = null
        var source: String? = null
        var specialInstructions: String? = null
        var upsell: ApiUpsell? = null
        var customerName: String? = null
        var zone: String? = null
        var externalOrderId: String? = null
        var orderProblems: ApiOrderProblems? = null
        var posOrderId: String? = null
        var token: String? = null
        var estimatedPrepTime: Date? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present orderId with a JSON null value fails here at once, and the error
                    // names the field and the reader's path.
                    orderId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("orderId", "orderId", reader)
                }
                1 -> currency = nullableStringAdapter.fromJson(reader)
                2 -> checkinLink = nullableStringAdapter.fromJson(reader)
                3 -> orderStatus = nullableStringAdapter.fromJson(reader)
                4 -> orderSubtotal = nullableDoubleAdapter.fromJson(reader)
                5 -> displayOrderSubtotal = nullableStringAdapter.fromJson(reader)
                6 -> orderTax = nullableDoubleAdapter.fromJson(reader)
                7 -> displayOrderTax = nullableStringAdapter.fromJson(reader)
                8 -> orderTotal = nullableDoubleAdapter.fromJson(reader)
                9 -> displayOrderTotal = nullableStringAdapter.fromJson(reader)
                10 -> products = nullableListOfApiProductAdapter.fromJson(reader)
                11 -> source = nullableStringAdapter.fromJson(reader)
                12 -> specialInstructions = nullableStringAdapter.fromJson(reader)
                13 -> upsell = nullableApiUpsellAdapter.fromJson(reader)
                14 -> customerName = nullableStringAdapter.fromJson(reader)
                15 -> zone = nullableStringAdapter.fromJson(reader)
                16 -> externalOrderId = nullableStringAdapter.fromJson(reader)
                17 -> orderProblems = nullableApiOrderProblemsAdapter.fromJson(reader)
                18 -> posOrderId = nullableStringAdapter.fromJson(reader)
                19 -> token = nullableStringAdapter.fromJson(reader)
                20 -> estimatedPrepTime = nullableDateAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its whole value, including any nested objects or arrays,
                    // must be consumed to leave the reader positioned at the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before construction, so the reader sits after this object
        // even when the missing-property check below throws.
        reader.endObject()
        // A missing orderId is detected only here, after the whole object has been read.
        // {"currency":"USD"} parses fully and then fails with a missing-property error.
        return ApiSubmitAndCheckinResponse(
            orderId ?: throw Util.missingProperty("orderId", "orderId", reader),
            currency,
            checkinLink,
            orderStatus,
            orderSubtotal,
            displayOrderSubtotal,
            orderTax,
            displayOrderTax,
            orderTotal,
            displayOrderTotal,
            products,
            source,
            specialInstructions,
            upsell,
            customerName,
            zone,
            externalOrderId,
            orderProblems,
            posOrderId,
            token,
            estimatedPrepTime
        )
    }

    /**
     * Writes all 21 keys in option-table order. Null fields still pass through writer.name, and
     * the writer's serializeNulls setting decides whether a null entry appears; when that setting
     * is off, the name is dropped.
     */
    override fun toJson(writer: JsonWriter, value_: ApiSubmitAndCheckinResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orderId")
        // orderId is non-null in the model, so writing uses the same non-null delegate as reading.
        stringAdapter.toJson(writer, value_.orderId)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("checkinLink")
        nullableStringAdapter.toJson(writer, value_.checkinLink)
        writer.name("orderStatus")
        nullableStringAdapter.toJson(writer, value_.orderStatus)
        writer.name("orderSubtotal")
        nullableDoubleAdapter.toJson(writer, value_.orderSubtotal)
        writer.name("displayOrderSubtotal")
        nullableStringAdapter.toJson(writer, value_.displayOrderSubtotal)
        writer.name("orderTax")
        nullableDoubleAdapter.toJson(writer, value_.orderTax)
        writer.name("displayOrderTax")
        nullableStringAdapter.toJson(writer, value_.displayOrderTax)
        writer.name("orderTotal")
        nullableDoubleAdapter.toJson(writer, value_.orderTotal)
        writer.name("displayOrderTotal")
        nullableStringAdapter.toJson(writer, value_.displayOrderTotal)
        writer.name("products")
        nullableListOfApiProductAdapter.toJson(writer, value_.products)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("specialInstructions")
        nullableStringAdapter.toJson(writer, value_.specialInstructions)
        writer.name("upsell")
        nullableApiUpsellAdapter.toJson(writer, value_.upsell)
        writer.name("customerName")
        nullableStringAdapter.toJson(writer, value_.customerName)
        writer.name("zone")
        nullableStringAdapter.toJson(writer, value_.zone)
        writer.name("externalOrderId")
        nullableStringAdapter.toJson(writer, value_.externalOrderId)
        writer.name("orderProblems")
        nullableApiOrderProblemsAdapter.toJson(writer, value_.orderProblems)
        writer.name("posOrderId")
        nullableStringAdapter.toJson(writer, value_.posOrderId)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("estimatedPrepTime")
        nullableDateAdapter.toJson(writer, value_.estimatedPrepTime)
        writer.endObject()
    }

    /**
     * Label returned when the adapter is printed or logged.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiSubmitAndCheckinResponse)"
    }
}
