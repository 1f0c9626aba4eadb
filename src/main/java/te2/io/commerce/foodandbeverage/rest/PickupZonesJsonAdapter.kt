/*
 * Converts PickupZones objects to and from JSON objects with Moshi, reading five named keys in any
 * order and writing them back in a fixed order. The per-type adapters are obtained once from the
 * Moshi instance at construction and are reused by both directions. fromJson collects values into
 * nullable locals while it scans the object, and it builds PickupZones only after the object ends.
 * A required key that is absent or null raises an error, while entryPrompt and rule may be null or
 * absent.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class PickupZonesJsonAdapter(moshi: Moshi) : JsonAdapter<PickupZones>() {
    public override fun toString(): String = buildString(
        capacity = 33,
    ) {
        append("GeneratedJsonAdapter(").append("PickupZones").append(')')
    }

    /**
     * The key order here fixes the indices that selectName returns in fromJson: 0 for pickupZoneId
     * through 4 for rule, and -1 for any key not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pickupZoneId", "label", "entryPrompt",
        "requiresEntry", "rule")

    /**
     * This adapter is shared by pickupZoneId and label; the last argument only names the field in
     * error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "pickupZoneId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "entryPrompt")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "requiresEntry")

    private val nullablePickupZonesRuleAdapter: JsonAdapter<PickupZonesRule?> =
        moshi.adapter(PickupZonesRule::class.java, emptySet(), "rule")

	@Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PickupZones {
        var pickupZoneId: String? = null
        var label: String? = null
        var entryPrompt: String? = null
        var requiresEntry: Boolean? = null
        var rule: PickupZonesRule? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails immediately here, while an absent
                // key is caught only after the loop; a repeated key overwrites the earlier value.
                0 -> pickupZoneId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pickupZoneId",
                        "pickupZoneId", reader)
                1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
                        reader)
                2 -> entryPrompt = nullableStringAdapter.fromJson(reader)
                3 -> requiresEntry = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiresEntry",
                        "requiresEntry", reader)
                4 -> rule = nullablePickupZonesRuleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed so the reader is left
                    // positioned at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required values still null here never appeared in the object, e.g.
        // {"label":"A","requiresEntry":true} throws a missing-property error for pickupZoneId.
        return PickupZones(
            pickupZoneId = pickupZoneId ?: throw Util.missingProperty("pickupZoneId", "pickupZoneId", reader),
            label = label ?: throw Util.missingProperty("label", "label", reader),
            entryPrompt = entryPrompt,
            requiresEntry = requiresEntry ?: throw Util.missingProperty("requiresEntry", "requiresEntry",
                reader),
            rule = rule,
        )
    }

	@Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PickupZones?) {
        // This adapter never writes a top-level JSON null itself; output that tolerates null needs
        // the nullSafe wrapper named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pickupZoneId")
        stringAdapter.toJson(writer, value_.pickupZoneId)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("entryPrompt")
        // entryPrompt and rule are always passed to the writer, as JSON null when empty; whether
        // the writer keeps or drops those nulls depends on its serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.entryPrompt)
        writer.name("requiresEntry")
        booleanAdapter.toJson(writer, value_.requiresEntry)
        writer.name("rule")
        nullablePickupZonesRuleAdapter.toJson(writer, value_.rule)
        writer.endObject()
    }
}
