/*
 * Converts ScreenTag objects to and from JSON through Moshi. fromJson requires tagDefinitionKey,
 * controlType, displayOrder and required, and accepts tagDefinition and userTags whether absent or
 * null. A nested tagDefinition goes to whichever ScreenTagDefinition adapter the Moshi instance
 * resolves, so that adapter's stricter required-field rules apply inside this object. Elements of
 * userTags likewise go to the resolved ScreenUserTag adapter. toJson writes the six properties in
 * table order.
 */
package te2.io.userpreferences.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ScreenTagJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScreenTag>() {
    /**
     * selectName returns a key's position here, from 0 for tagDefinitionKey through 5 for
     * userTags, and these positions match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tagDefinitionKey",
        "controlType", "displayOrder", "required", "tagDefinition", "userTags")

    /**
     * Serves both tagDefinitionKey and controlType.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "tagDefinitionKey")

    /**
     * Requests the primitive Int type because displayOrder is required here, unlike the boxed type
     * used for the optional displayOrder of ScreenTagDefinitionValue.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "displayOrder")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "required")

    /**
     * Nullable, so a screen tag may carry only its key and no embedded definition.
     */
    private val nullableScreenTagDefinitionAdapter: JsonAdapter<ScreenTagDefinition?> =
        moshi.adapter(ScreenTagDefinition::class.java, emptySet(), "tagDefinition")

    private val nullableListOfScreenUserTagAdapter: JsonAdapter<List<ScreenUserTag>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ScreenUserTag::class.java),
            emptySet(), "userTags")

    /**
     * The capacity of 31 is 21 prefix characters plus 9 for the class name plus one parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("ScreenTag").append(')') }

    override fun fromJson(reader: JsonReader): ScreenTag {
        var tagDefinitionKey: String? = null
        var controlType: String? = null
        var displayOrder: Int? = null
        var required: Boolean? = null
        var tagDefinition: ScreenTagDefinition? = null
        var userTags: List<ScreenUserTag>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped with their values, and a repeated key overwrites the value
            // read earlier.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null on any of the four required fields is rejected while reading, rather
                // than being deferred to the missing-property checks after the loop.
                0 -> tagDefinitionKey = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("tagDefinitionKey", "tagDefinitionKey", reader)
                1 -> controlType = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("controlType", "controlType", reader)
                2 -> displayOrder = this.intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("displayOrder", "displayOrder", reader)
                3 -> required = this.booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("required", "required", reader)
                4 -> tagDefinition = this.nullableScreenTagDefinitionAdapter.fromJson(reader)
                5 -> userTags = this.nullableListOfScreenUserTagAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Example: {"tagDefinitionKey":"k","controlType":"c","displayOrder":2,"required":true}
        // builds a ScreenTag whose tagDefinition and userTags are null; dropping "required" makes
        // this step throw missingProperty for required.
        return ScreenTag(
            tagDefinitionKey = tagDefinitionKey ?: throw
                    Util.missingProperty("tagDefinitionKey", "tagDefinitionKey", reader),
            controlType = controlType ?: throw Util.missingProperty("controlType", "controlType", reader),
            displayOrder = displayOrder ?: throw Util.missingProperty("displayOrder", "displayOrder",
                reader),
            required = required ?: throw Util.missingProperty("required", "required", reader),
            tagDefinition = tagDefinition,
            userTags = userTags
        )
    }

    override fun toJson(writer: JsonWriter, value_: ScreenTag?) {
        // A top-level null is rejected, but a null tagDefinition or userTags is passed on
        // unchanged to its nested adapter.
        if (value_ == null) {
            throw
            NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tagDefinitionKey")
        this.stringAdapter.toJson(writer, value_.tagDefinitionKey)
        writer.name("controlType")
        this.stringAdapter.toJson(writer, value_.controlType)
        writer.name("displayOrder")
        this.intAdapter.toJson(writer, value_.displayOrder)
        writer.name("required")
        this.booleanAdapter.toJson(writer, value_.required)
        writer.name("tagDefinition")
        this.nullableScreenTagDefinitionAdapter.toJson(writer, value_.tagDefinition)
        writer.name("userTags")
        this.nullableListOfScreenUserTagAdapter.toJson(writer, value_.userTags)
        writer.endObject()
    }
}
