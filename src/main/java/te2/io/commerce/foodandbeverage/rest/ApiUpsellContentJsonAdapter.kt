/*
 * Converts between JSON objects with three optional text keys and ApiUpsellContent values.
 * fromJson gathers the keys through a name table and a single shared string adapter, and toJson
 * writes them back in the same order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApiUpsellContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiUpsellContent>() {
    /**
     * The branch numbers in fromJson are positions in this list, so its order must stay in step
     * with them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("headerText", "actionText",
            "subText")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "headerText")

    /**
     * Every field is optional. {} yields ApiUpsellContent(null, null, null), an explicit null
     * matches an absent key, and keys outside the table are skipped.
     */
    override fun fromJson(reader: JsonReader): ApiUpsellContent {
        reader.beginObject()
        var headerText: String? = null
        var actionText: String? = null
        var subText: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> headerText = nullableStringAdapter.fromJson(reader)
                1 -> actionText = nullableStringAdapter.fromJson(reader)
                2 -> subText = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ApiUpsellContent(
            headerText,
            actionText,
            subText
        )
    }

    /**
     * Null fields are still handed to the writer, which leaves them out when serializeNulls is
     * off.
     */
    override fun toJson(writer: JsonWriter, value_: ApiUpsellContent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("headerText")
        nullableStringAdapter.toJson(writer, value_.headerText)
        writer.name("actionText")
        nullableStringAdapter.toJson(writer, value_.actionText)
        writer.name("subText")
        nullableStringAdapter.toJson(writer, value_.subText)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiUpsellContent)"
    }
}
