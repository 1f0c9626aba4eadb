/*
 * Converts ScreenFlow to and from a JSON object with the keys flowKey, customerId, venueId and
 * screens. fromJson accepts the keys in any order and matches each name against a prebuilt options
 * table. It hands each value to a typed delegate adapter that the constructor obtains once from
 * the Moshi instance, and screens go through a List<Screen> adapter. flowKey is the only required
 * field, and the other three may be absent or null. toJson writes the four names in a fixed order.
 */
package te2.io.userpreferences.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ScreenFlowJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenFlow>() {
    /**
     * The position of each name here is the index that selectName returns, so this order must
     * match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("flowKey",
        "customerId",
        "venueId",
        "screens")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "flowKey")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "customerId")

    private val nullableListOfScreenAdapter: JsonAdapter<List<Screen>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Screen::class.java),
            emptySet(), "screens")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ScreenFlow").append(')')
    }

    override fun fromJson(reader: JsonReader): ScreenFlow {
        var flowKey: String? = null
        var customerId: String? = null
        var venueId: String? = null
        var screens: List<Screen>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit null for flowKey fails immediately with unexpectedNull, while an
                // absent flowKey only fails after the loop with missingProperty.
                0 -> flowKey = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("flowKey", "flowKey", reader)
                1 -> customerId = this.nullableStringAdapter.fromJson(reader)
                2 -> venueId = this.nullableStringAdapter.fromJson(reader)
                3 -> screens = this.nullableListOfScreenAdapter.fromJson(reader)
                -1 -> reader.skipName().also {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"screens":[]} with no flowKey throws here, and {"flowKey":"a"} gives a
        // ScreenFlow whose other three fields are null.
        return ScreenFlow(
            flowKey ?: throw Util.missingProperty("flowKey", "flowKey", reader),
            customerId,
            venueId,
            screens
        )
    }

    override fun toJson(writer: JsonWriter, value: ScreenFlow?) {
        // A null ScreenFlow is rejected, so callers that need null support must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("flowKey")
        stringAdapter.toJson(writer, value.flowKey)
        writer.name("customerId")
        nullableStringAdapter.toJson(writer, value.customerId)
        writer.name("venueId")
        nullableStringAdapter.toJson(writer, value.venueId)
        writer.name("screens")
        nullableListOfScreenAdapter.toJson(writer, value.screens)
        writer.endObject()
    }
}
