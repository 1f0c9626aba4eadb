/*
 * Reads and writes ApiCustomerSpecificOrderDetails as a JSON object with two optional string keys,
 * customerRoomNumber and towerName, using one shared nullable String delegate for both.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiCustomerSpecificOrderDetailsJsonAdapter(moshi: Moshi) :
        JsonAdapter<ApiCustomerSpecificOrderDetails>() {
    private val options = JsonReader.Options.of("customerRoomNumber", "towerName")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
            "customerRoomNumber")

    /**
     * The capacity 53 equals the result's length: a 21-character prefix, the 31-character type
     * name and the closing parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("ApiCustomerSpecificOrderDetails").append(')')
    }

    /**
     * Both values stay null when their keys are absent or carry JSON null, so an empty object {}
     * yields an instance with two nulls. Unknown keys are skipped, and a repeated key keeps its
     * last value.
     */
    override fun fromJson(reader: JsonReader): ApiCustomerSpecificOrderDetails {
        var customerRoomNumber: String? = null
        var towerName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> customerRoomNumber = nullableStringAdapter.fromJson(reader)
                1 -> towerName = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ApiCustomerSpecificOrderDetails(
                customerRoomNumber = customerRoomNumber,
                towerName = towerName
        )
    }

    /**
     * Both keys are written in fixed order even when null; a null instance itself must go through
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ApiCustomerSpecificOrderDetails?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customerRoomNumber")
        nullableStringAdapter.toJson(writer, value_.customerRoomNumber)
        writer.name("towerName")
        nullableStringAdapter.toJson(writer, value_.towerName)
        writer.endObject()
    }
}
