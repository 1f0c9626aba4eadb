/*
 * Converts one JSON object to and from ApiCheckinOrder, whose only property is zone. Reading
 * records in a bit mask whether zone appeared. It then calls either the plain constructor or a
 * default-argument constructor, which is found by reflection once and cached in constructorRef.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiCheckinOrderJsonAdapter(moshi: Moshi) : JsonAdapter<ApiCheckinOrder>() {
    private val options: JsonReader.Options = JsonReader.Options.of("zone")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "zone")

    @Volatile
    private var constructorRef: Constructor<ApiCheckinOrder>? = null

    override fun toString(): String {
        // Capacity 37 is the exact length of GeneratedJsonAdapter(ApiCheckinOrder): 21 + 15 + 1
        // characters.
        return StringBuilder(37).append("GeneratedJsonAdapter(").append("ApiCheckinOrder").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): ApiCheckinOrder {
        var zone: String? = null
        // Bit 0 stays set while "zone" is absent, so its default value is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options give -1 and are skipped together with their values.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    zone = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zone", "zone", reader)
                    // Clearing bit 0 turns -1 into -2, recording that zone was read; a repeated
                    // zone key just overwrites the earlier value.
                    mask0 = mask0 and 1.inv()
                }
            }
        }

        reader.endObject()
        // Only -2 means zone was read, so the reflective constructor is not needed.
        if (mask0 == -2) {
            return ApiCheckinOrder(zone = zone as String)
        }
        // Missing properties go through the synthetic defaults constructor.
        val localConstructor: Constructor<ApiCheckinOrder> = this.constructorRef
                ?: ApiCheckinOrder::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // zone arrives here as null with mask0 at -1; the trailing null fills the constructor's
        // marker parameter.
        return localConstructor.newInstance(zone, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: ApiCheckinOrder?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("zone")
            this.stringAdapter.toJson(writer, value_.zone)
            writer.endObject()
        }
    }
}
