/*
 * Converts between JSON objects and MessageLink with Moshi, reading and writing the keys label,
 * type, target, isDefault and appNav. fromJson records in a bit mask which keys it saw. When all
 * five are present, it calls the MessageLink constructor directly. Otherwise it calls the
 * constructor that takes the mask, so absent properties get their declared defaults; that
 * constructor is found by reflection once and kept in constructorRef. toJson writes all five keys
 * in a fixed order and throws on a null value.
 */
package com.renvodex.te2.core.api.messages.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageLinkJsonAdapter(moshi: Moshi) : JsonAdapter<MessageLink>() {
    /**
     * The order of these keys sets the indexes selectName returns, from 0 for label to 4 for
     * appNav, so reordering them breaks the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label", "type", "target", "isDefault", "appNav")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "label")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "isDefault")

    @Volatile
    private var constructorRef: Constructor<MessageLink>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("MessageLink").append(')') }

    override fun fromJson(reader: JsonReader): MessageLink {
        var label: String? = null
        var type: String? = null
        var target: String? = null
        var isDefault: Boolean = false
        var appNav: String? = null

        reader.beginObject()
        // The mask starts with every bit set, and each key read clears its own bit, from bit 0 for
        // label to bit 4 for appNav; a bit still set afterwards means that property takes its
        // default.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    target = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    // A JSON null for isDefault throws rather than becoming false, while a missing
                    // key leaves bit 3 set so the default applies.
                    isDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDefault", "isDefault", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    appNav = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                -1 -> {
                    // Names not in options make selectName return -1, and the name and its whole
                    // value are discarded so parsing continues.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared, which happens only when every key was
        // read.
        if (mask == 0xffffffe0.toInt()) {
            return MessageLink(
                    label = label,
                    type = type,
                    target = target,
                    isDefault = isDefault,
                    appNav = appNav
            )
        } else {
            // For example, JSON with only label and isDefault gives mask 0xfffffff6; bits 1, 2 and
            // 4 stay set, so type, target and appNav take MessageLink's defaults even though null
            // is passed for them.
            @Suppress("UNCHECKED_CAST") var localConstructor = constructorRef
            if (localConstructor == null) {
                // The constructor is looked up the first time it is needed and then reused;
                // @Volatile makes the stored reference visible to other threads using this
                // adapter.
                localConstructor = MessageLink::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                    label,
                    type,
                    target,
                    isDefault,
                    appNav,
                    mask,
                    @Suppress("DEPRECATION") null)
        }
    }

    override fun toJson(writer: JsonWriter, value: MessageLink?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("target")
        nullableStringAdapter.toJson(writer, value.target)
        writer.name("isDefault")
        booleanAdapter.toJson(writer, value.isDefault)
        writer.name("appNav")
        nullableStringAdapter.toJson(writer, value.appNav)
        writer.endObject()
    }
}
