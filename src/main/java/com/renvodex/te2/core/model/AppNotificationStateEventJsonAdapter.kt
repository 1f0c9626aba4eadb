/*
 * Converts AppNotificationStateEvent to and from a JSON object of six string fields with Moshi.
 * fromJson reads names through the options table and rejects explicit nulls. It also tracks in a
 * bit mask whether id and eventType were seen. The mask then picks either the plain constructor or
 * a cached reflective one that fills unseen parameters with their defaults. toJson writes all six
 * fields in a fixed order through the same string adapter.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppNotificationStateEventJsonAdapter(moshi: Moshi) :
        JsonAdapter<AppNotificationStateEvent>() {
    /**
     * The order of names here fixes the indices that selectName returns, so the when branches in
     * fromJson must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appId", "appUserId", "version",
            "state", "id", "eventType")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "appId")

    /**
     * Set on first use by the reflective path; two racing threads may each look it up, but both
     * find the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<AppNotificationStateEvent>? = null

    /**
     * Capacity 47 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("AppNotificationStateEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): AppNotificationStateEvent {
        reader.beginObject()
        var appId: String? = null
        var appUserId: String? = null
        var version: String? = null
        var state: String? = null
        var id: String? = null
        var eventType: String? = null
        // All bits set means every parameter still takes its default; reading id clears bit 4 and
        // eventType clears bit 5, matching their constructor positions.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    appId = stringAdapter.fromJson(reader)
                    if (appId == null) {
                        throw Util.unexpectedNull("appId", "appId", reader)
                    }
                }
                1 -> {
                    appUserId = stringAdapter.fromJson(reader)
                    if (appUserId == null) {
                        throw Util.unexpectedNull("appUserId", "appUserId", reader)
                    }
                }
                2 -> {
                    version = stringAdapter.fromJson(reader)
                    if (version == null) {
                        throw Util.unexpectedNull("version", "version", reader)
                    }
                }
                3 -> {
                    state = stringAdapter.fromJson(reader)
                    if (state == null) {
                        throw Util.unexpectedNull("state", "state", reader)
                    }
                }
                4 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    eventType = stringAdapter.fromJson(reader)
                    if (eventType == null) {
                        throw Util.unexpectedNull("eventType", "eventType", reader)
                    }
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // For an unknown name, skip both the name and its value so the reader lands on
                    // the next member.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both id and eventType were read: -1 with bits 4 and 5 cleared is 0xffffffcf, so every
        // value is known and the ordinary constructor can be called.
        if (mask0 == 0xffffffcf.toInt()) {
            if (appId == null) {
                throw Util.missingProperty("appId", "appId", reader)
            }
            if (appUserId == null) {
                throw Util.missingProperty("appUserId", "appUserId", reader)
            }
            if (version == null) {
                throw Util.missingProperty("version", "version", reader)
            }
            if (state == null) {
                throw Util.missingProperty("state", "state", reader)
            }
            return AppNotificationStateEvent(
                    appId = appId,
                    appUserId = appUserId,
                    version = version,
                    state = state,
                    id = id as String,
                    eventType = eventType as String
            )
        } else {
            // Example: JSON with only the four required fields leaves mask0 at -1 with bits 4 and
            // 5 set, so the default-argument constructor receives null for id and eventType and
            // substitutes their declared defaults.
            @Suppress("UNCHECKED_CAST") 
            val localConstructor: Constructor<AppNotificationStateEvent> =
                this.constructorRef ?:
                    AppNotificationStateEvent::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this.constructorRef = it
                            }
            // Required fields are still checked here, and the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                    appId ?: throw Util.missingProperty("appId", "appId", reader),
                    appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),
                    version ?: throw Util.missingProperty("version", "version", reader),
                    state ?: throw Util.missingProperty("state", "state", reader),
                    id,
                    eventType,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value throws rather than writing JSON null; callers who need nulls wrap the adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: AppNotificationStateEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("appUserId")
        stringAdapter.toJson(writer, value_.appUserId)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("state")
        stringAdapter.toJson(writer, value_.state)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("eventType")
        stringAdapter.toJson(writer, value_.eventType)
        writer.endObject()
    }
}
