/*
 * Converts ScreenTagDefinitionValue objects to and from JSON objects with Moshi. All four of its
 * properties are optional. fromJson leaves any absent or null key as null and never rejects an
 * object for missing data, while toJson writes all four names in a fixed order.
 */
package te2.io.userpreferences.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScreenTagDefinitionValueJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScreenTagDefinitionValue>() {
    /**
     * The index of a name in this table selects the when branch in fromJson, so the order and the
     * branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tagValueKey", "label",
        "imageUrl", "displayOrder")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "tagValueKey")

    /**
     * javaObjectType requests the boxed Integer type, so displayOrder can hold null instead of
     * requiring a primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "displayOrder")

    /**
     * The capacity of 46 is 21 prefix characters plus 24 for the class name plus one parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ScreenTagDefinitionValue").append(')') }

    override fun fromJson(reader: JsonReader): ScreenTagDefinitionValue {
        var tagValueKey: String? = null
        var label: String? = null
        var imageUrl: String? = null
        var displayOrder: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unmatched keys return -1 and are skipped along with their values; if a key is
            // duplicated, the last value read is kept.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> tagValueKey = this.nullableStringAdapter.fromJson(reader)
                1 -> label = this.nullableStringAdapter.fromJson(reader)
                2 -> imageUrl = this.nullableStringAdapter.fromJson(reader)
                3 -> displayOrder = this.nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // There is no missing-property check, so the input {} yields an instance with all four
        // fields null.
        return ScreenTagDefinitionValue(
            tagValueKey = tagValueKey,
            label = label,
            imageUrl = imageUrl,
            displayOrder = displayOrder
        )
    }

    override fun toJson(writer: JsonWriter, value_: ScreenTagDefinitionValue?) {
        // A top-level null throws; callers that want null written out need the adapter wrapped
        // with nullSafe().
        if (value_ == null) {
            throw
            NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tagValueKey")
        this.nullableStringAdapter.toJson(writer, value_.tagValueKey)
        writer.name("label")
        this.nullableStringAdapter.toJson(writer, value_.label)
        writer.name("imageUrl")
        this.nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("displayOrder")
        this.nullableIntAdapter.toJson(writer, value_.displayOrder)
        writer.endObject()
    }
}
