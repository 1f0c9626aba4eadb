/*
 * Converts MeResponse to and from a JSON object with two keys: "profile", which is handled by
 * whatever Profile adapter the given Moshi supplies, and "credentialType", a nullable string.
 * Reading records each key seen in a two-bit mask. With both keys present, the constructor is
 * called directly; otherwise a constructor found by reflection takes the mask, so absent
 * parameters use their declared defaults. Writing always emits both keys, profile first.
 */
package com.renvodex.android.te2.user.api.json.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MeResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("profile",
            "credentialType")

    /**
     * The nested profile object is read and written by the adapter Moshi resolves for Profile, so
     * that object's JSON shape is defined there.
     */
    private val nullableProfileAdapter: JsonAdapter<Profile?> = moshi.adapter(Profile::class.java,
            emptySet(), "profile")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "credentialType")

    /**
     * Holds the reflectively found constructor across calls, and volatile makes a value stored by
     * one thread visible to the others.
     */
    @field:Volatile
    private var constructorRef: Constructor<MeResponse>? = null

    /**
     * 32 = 21 for "GeneratedJsonAdapter(" + 10 for "MeResponse" + 1 for ')'.
     */
    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("MeResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): MeResponse? {
        var profile: Profile? = null
        var credentialType: String? = null
        // Bit 0x1 tracks profile and bit 0x2 tracks credentialType; the starting value -1 means
        // neither key has been seen yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    profile = nullableProfileAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1).inv()
                }
                1 -> {
                    credentialType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has both low bits cleared. Example: {"profile":{...}} alone leaves mask0 =
        // 0xfffffffe, so the else branch runs and credentialType takes its default.
        if (mask0 == 0xfffffffc.toInt()) {
            return MeResponse(
                    profile = profile,
                    credentialType = credentialType
                    )
        } else {
            // The signature is Profile, String, the int mask and the marker type, matching the two
            // properties in order.
            val localConstructor: Constructor<MeResponse> = this.constructorRef
                    ?: MeResponse::class.java.getDeclaredConstructor(Profile::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // An explicit JSON null still clears its bit, so that null is passed as the argument
            // and the default is not used.
            return localConstructor.newInstance(
                    profile,
                    credentialType,
                    mask0,
                    /* DefaultConstructorMarker */ null
                    )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("profile")
        nullableProfileAdapter.toJson(writer, value_.profile)
        writer.name("credentialType")
        nullableStringAdapter.toJson(writer, value_.credentialType)
        writer.endObject()
    }
}
