/*
 * Converts ApiCreateOrderResponse to and from a JSON object with Moshi, with one key per
 * constructor parameter. fromJson walks the object key by key and matches each name against
 * options by index. It hands the value to the delegate adapter for that property's type, keeps the
 * result in a local variable, and builds the response once the object closes. toJson writes the
 * same keys in the same fixed order through the same delegates, which are looked up once from the
 * Moshi passed to the constructor. Only orderId is required; every other property may be absent or
 * null.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class ApiCreateOrderResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ApiCreateOrderResponse>() {
    /**
     * Names are matched by position: index 0 is checkinLink and 28 is placeName, and the when
     * branches in fromJson use those same numbers, so adding or reordering a name here means
     * renumbering every branch after it.
     */
    private val options = JsonReader.Options.of("checkinLink", "currency", "customerEmail", "orderId", "orderStatus",
            "orderSubtotal", "displayOrderSubtotal", "orderTax", "displayOrderTax", "orderTotal",
            "displayOrderTotal", "placeId", "products", "bundles", "source", "specialInstructions",
            "upsell", "customerName", "zone", "externalOrderId", "orderProblems", "posOrderId",
            "discounts", "created", "lastUpdated", "estimatedPrepTime", "cardBrand", "cardLast4",
            "placeName")

    /**
     * One nullable String delegate serves every optional text property, not only checkinLink; the
     * trailing name is just the label passed with the lookup.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
            "checkinLink")

    /**
     * This String delegate is used only for orderId; if it yields null for a JSON null, fromJson
     * turns that into an error.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "orderId")

    /**
     * The boxed Double class is requested so the delegate accepts a JSON null and returns a null
     * Double for the three amount properties.
     */
    private val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType,
            emptySet(), "orderSubtotal")

    /**
     * Types.newParameterizedType builds the List<ApiProduct> type at runtime so Moshi resolves a
     * list adapter that knows its element type; the bundle and discount list delegates are built
     * the same way.
     */
    private val nullableListOfApiProductAdapter =
            moshi.adapter<List<ApiProduct>?>(Types.newParameterizedType(List::class.java,
            ApiProduct::class.java), emptySet(), "products")

    private val nullableListOfApiBundleAdapter =
            moshi.adapter<List<ApiBundle>?>(Types.newParameterizedType(List::class.java,
            ApiBundle::class.java), emptySet(), "bundles")

    private val nullableApiUpsellAdapter = moshi.adapter<ApiUpsell?>(ApiUpsell::class.java,
            emptySet(), "upsell")

    private val nullableApiOrderProblemsAdapter =
            moshi.adapter<ApiOrderProblems?>(ApiOrderProblems::class.java, emptySet(),
            "orderProblems")

    private val nullableListOfApiDiscountResponseAdapter =
            moshi.adapter<List<ApiDiscountResponse>?>(Types.newParameterizedType(List::class.java,
            ApiDiscountResponse::class.java), emptySet(), "discounts")

    /**
     * This delegate is shared by created, lastUpdated and estimatedPrepTime. All delegate lookups
     * run in these initializers, so the Moshi passed in must resolve an adapter for each listed
     * type or construction fails.
     */
    private val nullableDateAdapter = moshi.adapter<Date?>(Date::class.java, emptySet(), "created")

    /**
     * The capacity 44 is the exact length of the result: 21 characters for the prefix, 22 for the
     * type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ApiCreateOrderResponse").append(')')
    }

    /**
     * Every local starts null, so after the loop a null means either that the key never appeared
     * or that it carried a JSON null; for optional properties both cases pass through as null.
     */
    override fun fromJson(reader: JsonReader): ApiCreateOrderResponse {
        var orderStatus: String? = null
        var orderSubtotal: Double? = null
        var orderTax: Double? = null
        var orderTotal: Double? = null
        var upsell: ApiUpsell? = null
        var externalOrderId: String? = null
        var orderProblems: ApiOrderProblems? = null
        var posOrderId: String? = null
        var discounts: List<ApiDiscountResponse>? = null

        var checkinLink: String? = null
        var currency: String? = null
        var customerEmail: String? = null
        var orderId: String? = null
        var displayOrderSubtotal: String? = null
        var displayOrderTax: String? = null
        var displayOrderTotal: String? = null
        var placeId: String? = null
        var products: List<ApiProduct>? = null
        var bundles: List<ApiBundle>? = null
        var source: String? = null
        var specialInstructions: String? = null
        var customerName: String? = null
        var zone: String? = null
        var created: Date? = null
        var lastUpdated: Date? = null
        var estimatedPrepTime: Date? = null
        var cardBrand: String? = null
        var cardLast4: String? = null
        var placeName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one, because each
            // branch is a plain assignment.
            when (reader.selectName(options)) {
                0 -> checkinLink = nullableStringAdapter.fromJson(reader)
                1 -> currency = nullableStringAdapter.fromJson(reader)
                2 -> customerEmail = nullableStringAdapter.fromJson(reader)
                // A JSON null for orderId fails here, with the property name and the reader's
                // path, rather than waiting until construction.
                3 ->
                    orderId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("orderId", "orderId", reader)
                4 -> orderStatus = nullableStringAdapter.fromJson(reader)
                5 -> orderSubtotal = nullableDoubleAdapter.fromJson(reader)
                6 -> displayOrderSubtotal = nullableStringAdapter.fromJson(reader)
                7 -> orderTax = nullableDoubleAdapter.fromJson(reader)
                8 -> displayOrderTax = nullableStringAdapter.fromJson(reader)
                9 -> orderTotal = nullableDoubleAdapter.fromJson(reader)
                10 -> displayOrderTotal = nullableStringAdapter.fromJson(reader)
                11 -> placeId = nullableStringAdapter.fromJson(reader)
                12 -> products = nullableListOfApiProductAdapter.fromJson(reader)
                13 -> bundles = nullableListOfApiBundleAdapter.fromJson(reader)
                14 -> source = nullableStringAdapter.fromJson(reader)
                15 -> specialInstructions = nullableStringAdapter.fromJson(reader)
                16 -> upsell = nullableApiUpsellAdapter.fromJson(reader)
                17 -> customerName = nullableStringAdapter.fromJson(reader)
                18 -> zone = nullableStringAdapter.fromJson(reader)
                19 -> externalOrderId = nullableStringAdapter.fromJson(reader)
                20 -> orderProblems = nullableApiOrderProblemsAdapter.fromJson(reader)
                21 -> posOrderId = nullableStringAdapter.fromJson(reader)
                22 -> discounts = nullableListOfApiDiscountResponseAdapter.fromJson(reader)
                23 -> created = nullableDateAdapter.fromJson(reader)
                24 -> lastUpdated = nullableDateAdapter.fromJson(reader)
                25 -> estimatedPrepTime = nullableDateAdapter.fromJson(reader)
                26 -> cardBrand = nullableStringAdapter.fromJson(reader)
                27 -> cardLast4 = nullableStringAdapter.fromJson(reader)
                28 -> placeName = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Keys not in options give -1. Both the name and its whole value, including
                    // any nested object or array, are skipped so that the loop stays aligned on
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace once hasNext reports no more keys, which leaves the
        // reader positioned after this object for the caller.
        reader.endObject()
        // orderId is the only checked parameter: if the key never appeared, it is still null here
        // and missingProperty throws. For example, an object with only currency and placeId fails
        // at this point.
        return ApiCreateOrderResponse(
                checkinLink = checkinLink,
                currency = currency,
                customerEmail = customerEmail,
                orderId = orderId ?: throw Util.missingProperty("orderId", "orderId", reader),
                orderStatus = orderStatus,
                orderSubtotal = orderSubtotal,
                displayOrderSubtotal = displayOrderSubtotal,
                orderTax = orderTax,
                displayOrderTax = displayOrderTax,
                orderTotal = orderTotal,
                displayOrderTotal = displayOrderTotal,
                placeId = placeId,
                products = products,
                bundles = bundles,
                source = source,
                specialInstructions = specialInstructions,
                upsell = upsell,
                customerName = customerName,
                zone = zone,
                externalOrderId = externalOrderId,
                orderProblems = orderProblems,
                posOrderId = posOrderId,
                discounts = discounts,
                created = created,
                lastUpdated = lastUpdated,
                estimatedPrepTime = estimatedPrepTime,
                cardBrand = cardBrand,
                cardLast4 = cardLast4,
                placeName = placeName
        )
    }

    /**
     * Null is rejected rather than written, so callers that need a JSON null must use the
     * nullSafe() wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, value_: ApiCreateOrderResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 29 keys are written in options order whether or not their values are null. Each null
        // goes through its delegate, and the writer's serializeNulls setting decides whether that
        // key appears in the output.
        writer.beginObject()
        writer.name("checkinLink")
        nullableStringAdapter.toJson(writer, value_.checkinLink)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("customerEmail")
        nullableStringAdapter.toJson(writer, value_.customerEmail)
        // orderId goes through the non-null String delegate, matching the required check in
        // fromJson.
        writer.name("orderId")
        stringAdapter.toJson(writer, value_.orderId)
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
        writer.name("placeId")
        nullableStringAdapter.toJson(writer, value_.placeId)
        writer.name("products")
        nullableListOfApiProductAdapter.toJson(writer, value_.products)
        writer.name("bundles")
        nullableListOfApiBundleAdapter.toJson(writer, value_.bundles)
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
        writer.name("discounts")
        nullableListOfApiDiscountResponseAdapter.toJson(writer, value_.discounts)
        writer.name("created")
        nullableDateAdapter.toJson(writer, value_.created)
        writer.name("lastUpdated")
        nullableDateAdapter.toJson(writer, value_.lastUpdated)
        writer.name("estimatedPrepTime")
        nullableDateAdapter.toJson(writer, value_.estimatedPrepTime)
        writer.name("cardBrand")
        nullableStringAdapter.toJson(writer, value_.cardBrand)
        writer.name("cardLast4")
        nullableStringAdapter.toJson(writer, value_.cardLast4)
        writer.name("placeName")
        nullableStringAdapter.toJson(writer, value_.placeName)
        writer.endObject()
    }
}
