/*
 * Converts between JSON objects and ApiProductDetailsUserTagApplications with Moshi, using two
 * delegate adapters: one for the four nullable string fields and one for the four boolean flags.
 * fromJson rejects a null value for any flag, and for each flag present it clears that flag's bit
 * in a mask. When all four flags appeared it calls the primary constructor; otherwise it calls the
 * default-argument constructor, found by reflection and cached, so absent flags get their declared
 * defaults. toJson writes all eight properties in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiProductDetailsUserTagApplicationsJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApiProductDetailsUserTagApplications>() {
    /**
     * The index of each name here is what selectName returns, so the fromJson branches rely on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name", "accumulateFlag", "value", "expirationFlag", "expirationValue",
        "applyOnTicketUpdate", "applyOnOrder", "tagLevel"
    )
    /**
     * Reused for name, value, expirationValue and tagLevel.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Reused for all four flags; the class is the primitive boolean type, and fromJson adds
     * explicit null checks after each read.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "accumulateFlag"
    )

    /**
     * Caches the reflective default-argument constructor across calls.
     */
    @Volatile
    private var constructorRef: Constructor<ApiProductDetailsUserTagApplications>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiProductDetailsUserTagApplications)"
    }

    override fun fromJson(reader: JsonReader): ApiProductDetailsUserTagApplications {
        var name: String? = null
        // The flags start as false instead of null because the reflective constructor takes
        // primitive booleans and cannot accept null. When a flag's mask bit stays set, this
        // placeholder is ignored in favour of the declared default.
        var accumulateFlag: Boolean? = false
        var value: String? = null
        var expirationFlag: Boolean? = false
        var expirationValue: String? = null
        var applyOnTicketUpdate: Boolean? = false
        var applyOnOrder: Boolean? = false
        var tagLevel: String? = null
        // A cleared bit marks a defaulted parameter that was present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> {
                    // A present flag must be a real boolean; null is rejected instead of falling
                    // back to the default.
                    accumulateFlag = booleanAdapter.fromJson(reader)
                    if (accumulateFlag == null) {
                        throw Util.unexpectedNull("accumulateFlag", "accumulateFlag", reader)
                    }
                    // 2 is bit 1, which is accumulateFlag's parameter position.
                    mask = mask and 2.inv()
                }
                2 -> value = nullableStringAdapter.fromJson(reader)
                3 -> {
                    expirationFlag = booleanAdapter.fromJson(reader)
                    if (expirationFlag == null) {
                        throw Util.unexpectedNull("expirationFlag", "expirationFlag", reader)
                    }
                    // 8 is bit 3, which is expirationFlag's position.
                    mask = mask and 8.inv()
                }
                4 -> expirationValue = nullableStringAdapter.fromJson(reader)
                5 -> {
                    applyOnTicketUpdate = booleanAdapter.fromJson(reader)
                    if (applyOnTicketUpdate == null) {
                        throw Util.unexpectedNull(
                            "applyOnTicketUpdate",
                            "applyOnTicketUpdate",
                            reader
                        )
                    }
                    // 32 is bit 5, which is applyOnTicketUpdate's position.
                    mask = mask and 32.inv()
                }
                6 -> {
                    applyOnOrder = booleanAdapter.fromJson(reader)
                    if (applyOnOrder == null) {
                        throw Util.unexpectedNull("applyOnOrder", "applyOnOrder", reader)
                    }
                    // 64 is bit 6, which is applyOnOrder's position.
                    mask = mask and 64.inv()
                }
                7 -> tagLevel = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // 0xffffff95 is -1 with bits 1, 3, 5 and 6 cleared (2+8+32+64=106), so this branch means
        // all four flags were present and non-null, which makes the !! below hold.
        if (mask == 0xffffff95.toInt()) {
            // All defaulted parameters were present, so the primary constructor can be used
            return ApiProductDetailsUserTagApplications(
                name,
                accumulateFlag!!,
                value,
                expirationFlag!!,
                expirationValue,
                applyOnTicketUpdate!!,
                applyOnOrder!!,
                tagLevel
            )
        } else {
            // The parameter types are the eight properties, with the flags as primitive boolean,
            // then the int mask and the default-constructor marker.
            val localConstructor: Constructor<ApiProductDetailsUserTagApplications> =
                this.constructorRef ?: ApiProductDetailsUserTagApplications::class.java.getDeclaredConstructor(
                    String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                    Boolean::class
                        .javaPrimitiveType,
                    String::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: for JSON with only name and accumulateFlag, the mask is 0xfffffffd; bits 3,
            // 5 and 6 are still set, so the other three flags take their defaults.
            return localConstructor.newInstance(
                name,
                accumulateFlag,
                value,
                expirationFlag,
                expirationValue,
                applyOnTicketUpdate,
                applyOnOrder,
                tagLevel,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ApiProductDetailsUserTagApplications?) {
        // Only a non-null value can be written; callers that need to write null must wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("accumulateFlag")
        booleanAdapter.toJson(writer, value.accumulateFlag)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("expirationFlag")
        booleanAdapter.toJson(writer, value.expirationFlag)
        writer.name("expirationValue")
        nullableStringAdapter.toJson(writer, value.expirationValue)
        writer.name("applyOnTicketUpdate")
        booleanAdapter.toJson(writer, value.applyOnTicketUpdate)
        writer.name("applyOnOrder")
        booleanAdapter.toJson(writer, value.applyOnOrder)
        writer.name("tagLevel")
        nullableStringAdapter.toJson(writer, value.tagLevel)
        writer.endObject()
    }
}
