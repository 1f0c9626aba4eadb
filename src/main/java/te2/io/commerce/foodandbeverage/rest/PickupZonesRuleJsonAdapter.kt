/*
 * Converts PickupZonesRule objects, each holding a sampleInput string and a regex string, to and
 * from JSON with Moshi. One String adapter serves both fields, and fromJson reads the two keys in
 * any order into nullable locals before it builds the rule.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class PickupZonesRuleJsonAdapter(moshi: Moshi) : JsonAdapter<PickupZonesRule>() {
    public override fun toString(): String = buildString(
        capacity = 37,
    ) {
        append("GeneratedJsonAdapter(").append("PickupZonesRule").append(')')
    }

    /**
     * In the selectName result below, index 0 is sampleInput, 1 is regex, and -1 means the key is
     * not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sampleInput", "regex")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "sampleInput")

	@Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PickupZonesRule {
        var sampleInput: String? = null
        var regex: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Both keys are required: a JSON null throws here, while a key that never appears
                // throws once the object is closed, e.g. {"regex":"x"} fails on sampleInput.
                0 -> sampleInput = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sampleInput",
                        "sampleInput", reader)
                1 -> regex = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regex", "regex",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PickupZonesRule(
            sampleInput = sampleInput ?: throw Util.missingProperty("sampleInput", "sampleInput", reader),
            regex = regex ?: throw Util.missingProperty("regex", "regex", reader),
        )
    }

	@Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PickupZonesRule?) {
        // Null values are rejected instead of being written; callers that need null output wrap
        // the adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sampleInput")
        stringAdapter.toJson(writer, value_.sampleInput)
        writer.name("regex")
        stringAdapter.toJson(writer, value_.regex)
        writer.endObject()
    }
}
