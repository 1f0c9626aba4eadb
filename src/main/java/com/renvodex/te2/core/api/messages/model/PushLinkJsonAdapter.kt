/*
 * Converts between JSON objects and PushLink with Moshi, using the keys targetId and type.
 * fromJson clears one bit in a mask for each key it reads. With both keys present it calls the
 * PushLink constructor directly. Otherwise it calls the constructor that takes the mask, so absent
 * properties get their declared defaults; it looks that constructor up once by reflection and
 * caches it. toJson always writes both keys and throws on a null value.
 */
package com.renvodex.te2.core.api.messages.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PushLinkJsonAdapter(moshi: Moshi) : JsonAdapter<PushLink>() {
    /**
     * Index 0 is targetId and index 1 is type, matching the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("targetId", "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "targetId")

    @Volatile
    private var constructorRef: Constructor<PushLink>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("PushLink").append(')') }

    override fun fromJson(reader: JsonReader): PushLink {
        var targetId: String? = null
        var type: String? = null

        reader.beginObject()
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    targetId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Names outside options give -1 and are skipped together with their values, so
                    // extra keys do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means bits 0 and 1 were both cleared, so both keys were read.
        if (mask == 0xfffffffc.toInt()) {
            return PushLink(
                    targetId = targetId,
                    type = type
            )
        } else {
            // For example, JSON with only type leaves mask 0xfffffffe; bit 0 is still set, which
            // tells the constructor to use targetId's default instead of the null passed for it.
            @Suppress("UNCHECKED_CAST") var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameter list is both strings, then the int mask, then the marker type, and
                // it must match that constructor's signature or the lookup throws.
                localConstructor = PushLink::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                    targetId,
                    type,
                    mask,
                    @Suppress("DEPRECATION") null)
        }
    }

    override fun toJson(writer: JsonWriter, value: PushLink?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("targetId")
        nullableStringAdapter.toJson(writer, value.targetId)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
