/*
 * Maps ApiDiscount to and from a JSON object whose id, lineItemId and type are required strings
 * and whose lineItems is an optional list of strings. fromJson collects values by their index in
 * options and checks the required ones twice: once for an explicit JSON null while reading, and
 * once for absence when building the result. toJson writes the four keys back in the same order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ApiDiscountJsonAdapter(moshi: Moshi) : JsonAdapter<ApiDiscount>() {
    private val options = JsonReader.Options.of("id", "lineItemId", "type", "lineItems")

    /**
     * One String delegate is shared by the three required keys.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val nullableListOfStringAdapter =
            moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "lineItems")

    /**
     * 33 is the exact output length: 21 for the prefix, 11 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ApiDiscount").append(')')
    }

    override fun fromJson(reader: JsonReader): ApiDiscount {
        var id: String? = null
        var lineItemId: String? = null
        var type: String? = null
        var lineItems: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null such as "id": null fails immediately with unexpectedNull
                // instead of reaching the missing-property check below.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 ->
                    lineItemId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lineItemId", "lineItemId", reader)
                2 ->
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                3 -> lineItems = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent required keys are caught here in declaration order, so an object holding only
        // lineItems fails on id first. A missing lineItems is allowed and stays null.
        return ApiDiscount(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                lineItemId = lineItemId ?: throw Util.missingProperty("lineItemId", "lineItemId",
                reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                lineItems = lineItems
        )
    }

    override fun toJson(writer: JsonWriter, value_: ApiDiscount?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("lineItemId")
        stringAdapter.toJson(writer, value_.lineItemId)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("lineItems")
        nullableListOfStringAdapter.toJson(writer, value_.lineItems)
        writer.endObject()
    }
}
