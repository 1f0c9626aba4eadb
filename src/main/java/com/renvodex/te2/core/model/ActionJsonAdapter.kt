/*
 * Moshi adapter that converts Action to and from a JSON object with "module" and "options" fields.
 * fromJson accepts the fields in any order, skips unknown names and records in a bit mask which
 * fields appeared. toJson writes both fields every time, including null values. When a field is
 * absent, the object is built through Kotlin's synthetic default-argument constructor, which is
 * looked up by reflection on first use and cached in a volatile field.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ActionJsonAdapter(moshi: Moshi) : JsonAdapter<Action>() {
    @Volatile
    private var constructorRef: Constructor<Action>? = null

    /**
     * Index order here matches the when branches in fromJson: 0 is module, 1 is options, and -1 is
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("module", "options")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java, emptySet(), "module")

    private val nullableMutableMapOfStringStringAdapter: JsonAdapter<MutableMap<String, String>?> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
                    String::class.java), emptySet(), "options")

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Action").append(')')
    }

    override fun fromJson(reader: JsonReader): Action {
        var module: String? = null
        var options: MutableMap<String, String>? = null
        // Starts with every bit set, and reading a field clears its bit (bit 0 for module, bit 1
        // for options), so a cleared bit means the field was present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    module = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    options = this.nullableMutableMapOfStringStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is every bit set except the two lowest, which means both fields were read, so the
        // primary constructor is called directly. For example, if only module was read, the mask
        // stays -2 and the reflective path is taken, where each set bit tells the synthetic
        // constructor to use that parameter's default.
        return if (mask0 == -4) {
            Action(module, options)
        } else {
            val localConstructor: Constructor<Action> = this.constructorRef ?:
                    Action::class.java.getDeclaredConstructor(
                            String::class.java,
                            MutableMap::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(module, options, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Action?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("module")
        this.nullableStringAdapter.toJson(writer, value_.module)
        writer.name("options")
        this.nullableMutableMapOfStringStringAdapter.toJson(writer, value_.options)
        writer.endObject()
    }
}
