/*
 * Converts Screen to and from a JSON object with six keys. screenKey, label, screenOrder and tags
 * are required, while descriptionTitle and descriptionText may be absent or null. fromJson
 * collects each field into a nullable local while it walks the object's names in any order. It
 * then builds the Screen and throws for any required field that never appeared. The tags value
 * goes through a List<ScreenTag> adapter, and the one string adapter serves both screenKey and
 * label. toJson writes all six names in a fixed order.
 */
package te2.io.userpreferences.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ScreenJsonAdapter(moshi: Moshi) : JsonAdapter<Screen>() {
    /**
     * selectName returns the position of a name in this list, 0 through 5, and the when branches
     * in fromJson depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("screenKey",
        "label",
        "screenOrder",
        "tags",
        "descriptionTitle",
        "descriptionText")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "screenKey")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "screenOrder")

    private val listOfScreenTagAdapter: JsonAdapter<List<ScreenTag>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ScreenTag::class.java),
            emptySet(), "tags")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "descriptionTitle")

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Screen").append(')')
    }

    override fun fromJson(reader: JsonReader): Screen {
        var screenKey: String? = null
        var label: String? = null
        // A null local means the key has not been seen yet, not that the JSON held null, because a
        // JSON null for a required key throws inside the loop.
        var screenOrder: Int? = null
        var tags: List<ScreenTag>? = null
        var descriptionTitle: String? = null
        var descriptionText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // Each required key that is present with a null value fails here with
                // unexpectedNull instead of being stored.
                0 -> screenKey = this.stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("screenKey", "screenKey", reader)
                1 -> label = this.stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("label", "label", reader)
                // The JSON value must be a number that the Int adapter accepts, and a null value
                // is rejected on the next line.
                2 -> screenOrder = this.intAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("screenOrder", "screenOrder", reader)
                3 -> tags = this.listOfScreenTagAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("tags", "tags", reader)
                4 -> descriptionTitle = this.nullableStringAdapter.fromJson(reader)
                5 -> descriptionText = this.nullableStringAdapter.fromJson(reader)
                -1 -> reader.skipName().also {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"screenKey":"s","label":"L","screenOrder":2} without tags throws
        // missingProperty for tags, even though the other required fields are present.
        return Screen(
            screenKey ?: throw Util.missingProperty("screenKey", "screenKey", reader),
            label ?: throw Util.missingProperty("label", "label", reader),
            screenOrder ?: throw Util.missingProperty("screenOrder", "screenOrder", reader),
            tags ?: throw Util.missingProperty("tags", "tags", reader),
            descriptionTitle,
            descriptionText
        )
    }

    override fun toJson(writer: JsonWriter, value: Screen?) {
        // A null Screen is rejected, so callers that need null support wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The output order follows these calls rather than the order of keys in any parsed input.
        writer.beginObject()
        writer.name("screenKey")
        stringAdapter.toJson(writer, value.screenKey)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("screenOrder")
        intAdapter.toJson(writer, value.screenOrder)
        writer.name("tags")
        listOfScreenTagAdapter.toJson(writer, value.tags)
        writer.name("descriptionTitle")
        nullableStringAdapter.toJson(writer, value.descriptionTitle)
        writer.name("descriptionText")
        nullableStringAdapter.toJson(writer, value.descriptionText)
        writer.endObject()
    }
}
