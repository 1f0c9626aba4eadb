/*
 * Converts DeviceInformationEvent to and from JSON objects for Moshi, reusing one String, one Int
 * and one nullable DeviceInfo adapter built from the Moshi instance passed in. fromJson collects
 * each known key into a local variable, rejects explicit nulls for non-null fields, and uses a
 * bitmask to track whether id and eventType were present. When both were present it calls the
 * normal constructor; otherwise it calls Kotlin's synthetic default-argument constructor, which it
 * finds by reflection once and caches. deviceInfo is assigned after construction, and toJson
 * writes all twelve keys in a fixed order.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInformationEventJsonAdapter(
        moshi: Moshi
) : JsonAdapter<DeviceInformationEvent>() {

    /**
     * selectName returns an index into this list, so each position here must match the numbered
     * branch in fromJson; reordering the names without the branches would route values into the
     * wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appId",
            "appUserId",
            "version",
            "manufacturer",
            "model",
            "sdkVersion",
            "platformVersion",
            "screenWidth",
            "screenHeight",
            "id",
            "eventType",
            "deviceInfo")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "appId")
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "screenWidth")
    private val nullableDeviceInfoAdapter: JsonAdapter<DeviceInfo?> =
            moshi.adapter(DeviceInfo::class.java, emptySet(), "deviceInfo")

    /**
     * Holds the synthetic constructor after the first lookup; volatile so that a value stored by
     * one thread is seen by others. Two threads racing may both look it up, and either stored
     * result is used the same way.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceInformationEvent>? = null

    override fun toString(): String {
        // The capacity of 44 is the exact length: 21 characters for the prefix, 22 for the type
        // name and 1 for the closing parenthesis.
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("DeviceInformationEvent")
                    .append(')')
        }
    }

    override fun fromJson(reader: JsonReader): DeviceInformationEvent {
        var id: String? = null
        var screenHeight: Int? = null
        var screenWidth: Int? = null
        var platformVersion: String? = null
        var sdkVersion: String? = null
        var model: String? = null
        var manufacturer: String? = null
        var version: String? = null
        var appUserId: String? = null
        var appId: String? = null
        var eventType: String? = null
        var deviceInfo: DeviceInfo? = null
        var deviceInfoSet = false
        // Starts with every bit set; bit 9 is cleared when id is read and bit 10 when eventType is
        // read, matching their parameter positions in the constructor.
        var mask: Int = 0xffffffff.toInt()

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key goes through its branch again, so the last value read wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skip an unknown name and its value
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    appId = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null field fails at once, rather than being
                    // reported later as missing.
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
                    manufacturer = stringAdapter.fromJson(reader)
                    if (manufacturer == null) {
                        throw Util.unexpectedNull("manufacturer", "manufacturer", reader)
                    }
                }
                4 -> {
                    model = stringAdapter.fromJson(reader)
                    if (model == null) {
                        throw Util.unexpectedNull("model", "model", reader)
                    }
                }
                5 -> {
                    sdkVersion = stringAdapter.fromJson(reader)
                    if (sdkVersion == null) {
                        throw Util.unexpectedNull("sdkVersion", "sdkVersion", reader)
                    }
                }
                6 -> {
                    platformVersion = stringAdapter.fromJson(reader)
                    if (platformVersion == null) {
                        throw Util.unexpectedNull("platformVersion", "platformVersion", reader)
                    }
                }
                7 -> {
                    screenWidth = intAdapter.fromJson(reader)
                    if (screenWidth == null) {
                        throw Util.unexpectedNull("screenWidth", "screenWidth", reader)
                    }
                }
                8 -> {
                    screenHeight = intAdapter.fromJson(reader)
                    if (screenHeight == null) {
                        throw Util.unexpectedNull("screenHeight", "screenHeight", reader)
                    }
                }
                9 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }

                    // Clearing bit 9 marks id as supplied, so the default-argument constructor
                    // will not substitute its default.
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    eventType = stringAdapter.fromJson(reader)
                    if (eventType == null) {
                        throw Util.unexpectedNull("eventType", "eventType", reader)
                    }

                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    // A JSON null is accepted and still counts as set, so it will overwrite the
                    // property on the built object.
                    deviceInfo = nullableDeviceInfoAdapter.fromJson(reader)
                    deviceInfoSet = true
                }
            }
        }
        reader.endObject()
        // Example: with both keys read, bits 9 and 10 are cleared from 0xffffffff, giving
        // 0xfffff9ff; if only id was read the mask is 0xfffffdff, and control falls through to the
        // reflective path.
        if (mask == 0xfffff9ff.toInt()) {
            // All parameters with default values were present.
            if (appId == null) {
                // These fields have no default, so a key absent from the JSON is reported as
                // missing here.
                throw Util.missingProperty("appId", "appId", reader)
            }
            if (appUserId == null) {
                throw Util.missingProperty("appUserId", "appUserId", reader)
            }
            if (version == null) {
                throw Util.missingProperty("version", "version", reader)
            }
            if (manufacturer == null) {
                throw Util.missingProperty("manufacturer", "manufacturer", reader)
            }
            if (model == null) {
                throw Util.missingProperty("model", "model", reader)
            }
            if (sdkVersion == null) {
                throw Util.missingProperty("sdkVersion", "sdkVersion", reader)
            }
            if (platformVersion == null) {
                throw Util.missingProperty("platformVersion", "platformVersion", reader)
            }
            if (screenWidth == null) {
                throw Util.missingProperty("screenWidth", "screenWidth", reader)
            }
            if (screenHeight == null) {
                throw Util.missingProperty("screenHeight", "screenHeight", reader)
            }
            return DeviceInformationEvent(
                    appId = appId,
                    appUserId = appUserId,
                    version = version,
                    manufacturer = manufacturer,
                    model = model,
                    sdkVersion = sdkVersion,
                    platformVersion = platformVersion,
                    screenWidth = screenWidth,
                    screenHeight = screenHeight,
                    id = id as String,
                    eventType = eventType as String
            ).apply {
                // deviceInfo is not a constructor parameter; when the key was absent, the object's
                // own initial value is kept by assigning it to itself.
                this.deviceInfo = if (deviceInfoSet) {
                    deviceInfo
                } else {
                    this.deviceInfo
                }
            }
        }

        // Some parameters with default values were absent; use the synthetic default constructor.
        var constructor: Constructor<DeviceInformationEvent>? = constructorRef

        // The parameter list mirrors the constructor: seven Strings, two ints, id and eventType,
        // then the Int mask and the marker type Kotlin appends to default-argument constructors.
        if (constructor == null) {
            constructor = DeviceInformationEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            )

            constructorRef = constructor
        }
        // id or eventType may be null here; their set bits in mask tell the constructor to use the
        // declared defaults instead of these arguments.
        return constructor.newInstance(
                appId ?: throw Util.missingProperty("appId", "appId", reader),
                appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),
                version ?: throw Util.missingProperty("version", "version", reader),
                manufacturer ?: throw Util.missingProperty("manufacturer", "manufacturer", reader),
                model ?: throw Util.missingProperty("model", "model", reader),
                sdkVersion ?: throw Util.missingProperty("sdkVersion", "sdkVersion", reader),
                platformVersion ?: throw Util.missingProperty("platformVersion", "platformVersion", reader),
                screenWidth ?: throw Util.missingProperty("screenWidth", "screenWidth", reader),
                screenHeight ?: throw Util.missingProperty("screenHeight", "screenHeight", reader),
                id,
                eventType,
                mask, // Default parameter mask
                null // DefaultConstructorMarker
        ).apply {
            // Same rule as the direct path: only an explicit deviceInfo key replaces the value the
            // constructor produced.
            this.deviceInfo = if (deviceInfoSet) {
                deviceInfo
            } else {
                this.deviceInfo
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceInformationEvent?) {
        // Null values are refused here; wrapping the adapter with nullSafe() handles null before
        // this method is reached.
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
        writer.name("manufacturer")
        stringAdapter.toJson(writer, value_.manufacturer)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("sdkVersion")
        stringAdapter.toJson(writer, value_.sdkVersion)
        writer.name("platformVersion")
        stringAdapter.toJson(writer, value_.platformVersion)
        writer.name("screenWidth")
        intAdapter.toJson(writer, value_.screenWidth)
        writer.name("screenHeight")
        intAdapter.toJson(writer, value_.screenHeight)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("eventType")
        stringAdapter.toJson(writer, value_.eventType)
        // A null deviceInfo is passed to the nullable adapter; whether the key then appears in the
        // output follows the writer's serializeNulls setting.
        writer.name("deviceInfo")
        nullableDeviceInfoAdapter.toJson(writer, value_.deviceInfo)
        writer.endObject()
    }
}
