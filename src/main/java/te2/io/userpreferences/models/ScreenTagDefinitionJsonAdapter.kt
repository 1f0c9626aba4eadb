/*
 * Reads and writes ScreenTagDefinition objects as JSON objects through Moshi. fromJson walks the
 * object once and matches each key against a fixed name table by index. It holds each field in a
 * local nullable variable and builds the model only after the closing brace, so fields that never
 * appeared can be reported. toJson writes all eleven properties in table order, handing each value
 * to a type-specific adapter obtained from the Moshi instance at construction. Items of values go
 * through a list adapter, which uses whichever adapter that Moshi instance resolves for
 * ScreenTagDefinitionValue.
 */
package te2.io.userpreferences.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ScreenTagDefinitionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScreenTagDefinition>() {
    /**
     * A name's position in this table is the index selectName returns, so the order must match the
     * when branches in fromJson: 0 is customerId, 10 is values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customerId", "venueId", "tagKey",
        "title", "label", "imageUrl", "type", "defaultValue", "supportsSegmentation", "userTagLevel",
        "values")

    /**
     * Shared by every non-null string field (customerId, tagKey, title, type, userTagLevel), not
     * just the one named in its label.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "customerId")

    /**
     * Shared by venueId, label, imageUrl and defaultValue, each of which may be absent or an
     * explicit JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "venueId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "supportsSegmentation")

    /**
     * Built from a parameterized List<ScreenTagDefinitionValue> type so that the element type is
     * known when reading and writing the array.
     */
    private val listOfScreenTagDefinitionValueAdapter:
            JsonAdapter<List<ScreenTagDefinitionValue>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, ScreenTagDefinitionValue::class.java), emptySet(), "values")

    /**
     * The capacity of 41 is exactly 21 prefix characters, 19 for the class name and one closing
     * parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ScreenTagDefinition").append(')') }

    override fun fromJson(reader: JsonReader): ScreenTagDefinition {
        // Every field starts null, so after the loop a null means the key never appeared or, for
        // the nullable fields, carried a JSON null.
        var customerId: String? = null
        var venueId: String? = null
        var tagKey: String? = null
        var title: String? = null
        var label: String? = null
        var imageUrl: String? = null
        var type: String? = null
        var defaultValue: String? = null
        var supportsSegmentation: Boolean? = null
        var userTagLevel: String? = null
        var values: List<ScreenTagDefinitionValue>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys yield -1 and are skipped together with their value, so extra fields are
            // tolerated; a repeated known key overwrites the value read earlier.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null on a required field fails at once with unexpectedNull, which is a
                // different error from the key being absent, which is only detected after the
                // loop.
                0 -> customerId = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("customerId", "customerId", reader)
                1 -> venueId = this.nullableStringAdapter.fromJson(reader)
                2 -> tagKey = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("tagKey", "tagKey", reader)
                3 -> title = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("title", "title", reader)
                4 -> label = this.nullableStringAdapter.fromJson(reader)
                5 -> imageUrl = this.nullableStringAdapter.fromJson(reader)
                6 -> type = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)
                7 -> defaultValue = this.nullableStringAdapter.fromJson(reader)
                8 -> supportsSegmentation = this.booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("supportsSegmentation", "supportsSegmentation", reader)
                9 -> userTagLevel = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("userTagLevel", "userTagLevel", reader)
                10 -> values = this.listOfScreenTagDefinitionValueAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("values", "values", reader)
            }
        }
        reader.endObject()
        // Required checks run here rather than per key because absence is known only once the
        // whole object has been read; for example, an object lacking "values" parses without error
        // until this point and then throws missingProperty for values.
        return ScreenTagDefinition(
            customerId = customerId ?: throw Util.missingProperty("customerId", "customerId", reader),
            venueId = venueId,
            tagKey = tagKey ?: throw Util.missingProperty("tagKey", "tagKey", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            label = label,
            imageUrl = imageUrl,
            type = type ?: throw Util.missingProperty("type", "type", reader),
            defaultValue = defaultValue,
            supportsSegmentation = supportsSegmentation ?: throw
                    Util.missingProperty("supportsSegmentation", "supportsSegmentation", reader),
            userTagLevel = userTagLevel ?: throw Util.missingProperty("userTagLevel", "userTagLevel",
                reader),
            values = values ?: throw Util.missingProperty("values", "values", reader)
        )
    }

    /**
     * A direct null is rejected. Nullable properties are still passed to nullableStringAdapter,
     * and whether a null property appears in the output follows the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: ScreenTagDefinition?) {
        if (value_ == null) {
            throw
            NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customerId")
        this.stringAdapter.toJson(writer, value_.customerId)
        writer.name("venueId")
        this.nullableStringAdapter.toJson(writer, value_.venueId)
        writer.name("tagKey")
        this.stringAdapter.toJson(writer, value_.tagKey)
        writer.name("title")
        this.stringAdapter.toJson(writer, value_.title)
        writer.name("label")
        this.nullableStringAdapter.toJson(writer, value_.label)
        writer.name("imageUrl")
        this.nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("defaultValue")
        this.nullableStringAdapter.toJson(writer, value_.defaultValue)
        writer.name("supportsSegmentation")
        this.booleanAdapter.toJson(writer, value_.supportsSegmentation)
        writer.name("userTagLevel")
        this.stringAdapter.toJson(writer, value_.userTagLevel)
        writer.name("values")
        this.listOfScreenTagDefinitionValueAdapter.toJson(writer, value_.values)
        writer.endObject()
    }
}
