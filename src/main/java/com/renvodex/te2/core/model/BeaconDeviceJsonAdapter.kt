/*
 * Moshi adapter that maps BeaconDevice to a JSON object with proximityUUID, major and minor.
 * fromJson records in a bit mask which of the three names appeared. If all three did, it calls the
 * constructor directly. Otherwise it uses a cached reflective default-argument constructor, so
 * absent fields keep their declared defaults. toJson always writes all three fields, including a
 * null proximityUUID.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BeaconDeviceJsonAdapter(moshi: Moshi) :
        JsonAdapter<BeaconDevice>() {
    private val options: JsonReader.Options = JsonReader.Options.of("proximityUUID",
            "major",
            "minor")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "proximityUUID")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "major")

    @Volatile
    private var constructorRef: Constructor<BeaconDevice>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("BeaconDevice").append(')')
    }

    override fun fromJson(reader: JsonReader): BeaconDevice {
        reader.beginObject()
        var proximityUUID: String? = null
        // These start at 0 rather than null so the reflective path can unbox them into primitive
        // int parameters even when the name was absent.
        var major: Int? = 0
        var minor: Int? = 0
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    proximityUUID = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null is accepted and still clears bit 0, so it counts as a
                    // supplied value.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    major = intAdapter.fromJson(reader)
                    if (major == null) {
                        throw Util.unexpectedNull("major", "major", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    minor = intAdapter.fromJson(reader)
                    if (minor == null) {
                        throw Util.unexpectedNull("minor", "minor", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0, 1 and 2 cleared is 0xfffffff8, meaning all three names were read.
        if (mask0 == 0xfffffff8.toInt()) {
            return BeaconDevice(
                    proximityUUID = proximityUUID,
                    major = major!!,
                    minor = minor!!
            )
        } else {
            // Example: {"major":5} leaves mask0 at 0xfffffffd, so bits 0 and 2 tell the
            // constructor to use the defaults for proximityUUID and minor, while major gets 5.
            @Suppress("UNCHECKED_CAST") 
            val localConstructor: Constructor<BeaconDevice> =
                this.constructorRef ?:
                    BeaconDevice::class.java.getDeclaredConstructor(String::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this.constructorRef = it
                            }
            return localConstructor.newInstance(
                    proximityUUID,
                    major,
                    minor,
                    mask0,
                    null
            )
        }
    }

    /**
     * Unlike the read path, every field is written even when it equals its default.
     */
    override fun toJson(writer: JsonWriter, value_: BeaconDevice?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("proximityUUID")
        nullableStringAdapter.toJson(writer, value_.proximityUUID)
        writer.name("major")
        intAdapter.toJson(writer, value_.major)
        writer.name("minor")
        intAdapter.toJson(writer, value_.minor)
        writer.endObject()
    }
}
