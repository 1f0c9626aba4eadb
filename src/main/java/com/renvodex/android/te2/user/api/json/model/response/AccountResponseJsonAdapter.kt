/*
 * Converts AccountResponse to and from a JSON object with four nullable string keys. fromJson
 * records which keys appeared in a bitmask, clearing one bit per key. When all four appear, it
 * calls the four-argument constructor directly. Otherwise it uses reflection to call a constructor
 * that takes the mask, so the missing parameters fall back to their declared defaults. That
 * constructor is found on first need and kept in constructorRef for later calls.
 */
package com.renvodex.android.te2.user.api.json.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AccountResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AccountResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uuid",
            "accessToken",
            "refreshToken",
            "accountId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "uuid")

    /**
     * Volatile, so a constructor stored by one thread is visible to the others; two threads racing
     * on the first partial object may both look it up, and each stores its own lookup.
     */
    @field:Volatile
    private var constructorRef: Constructor<AccountResponse>? = null

    /**
     * 37 = 21 for "GeneratedJsonAdapter(" + 15 for "AccountResponse" + 1 for ')'.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("AccountResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): AccountResponse? {
        var uuid: String? = null
        var accessToken: String? = null
        var refreshToken: String? = null
        var accountId: String? = null
        // Starts with every bit set. Bit 0x1 is uuid, 0x2 is accessToken, 0x4 is refreshToken and
        // 0x8 is accountId, and each bit is cleared when its key is read, even if the value is
        // null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    uuid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1).inv()
                }
                1 -> {
                    accessToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2).inv()
                }
                2 -> {
                    refreshToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4).inv()
                }
                3 -> {
                    accountId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four low bits cleared means every key appeared. Example: only "uuid" and "accountId"
        // give mask0 = 0xfffffff6, so the else branch runs and accessToken and refreshToken take
        // their defaults.
        if (mask0 == 0xfffffff0.toInt()) {
            return AccountResponse(
                    uuid = uuid,
                    accessToken = accessToken,
                    refreshToken = refreshToken,
                    accountId = accountId
                    )
        } else {
            // The parameter list must match the four properties in order, followed by the int mask
            // and the marker type, or getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor: Constructor<AccountResponse> = this.constructorRef
                    ?: AccountResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker slot, which only serves to give this constructor
            // a distinct signature.
            return localConstructor.newInstance(
                    uuid,
                    accessToken,
                    refreshToken,
                    accountId,
                    mask0,
                    /* DefaultConstructorMarker */ null
                    )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AccountResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        nullableStringAdapter.toJson(writer, value_.uuid)
        writer.name("accessToken")
        nullableStringAdapter.toJson(writer, value_.accessToken)
        writer.name("refreshToken")
        nullableStringAdapter.toJson(writer, value_.refreshToken)
        writer.name("accountId")
        nullableStringAdapter.toJson(writer, value_.accountId)
        writer.endObject()
    }
}
