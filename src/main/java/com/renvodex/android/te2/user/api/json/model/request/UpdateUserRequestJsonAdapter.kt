/*
 * Converts UpdateUserRequest objects to and from JSON objects with twelve named keys. Eleven of
 * them are read and written as nullable strings, and optInMarketing as a nullable boolean.
 * fromJson matches each incoming key against the options table by index, keeps the value in a
 * local, and marks that key as seen. It then copies only the seen values onto a fresh
 * UpdateUserRequest(), so absent keys keep that object's initial values. toJson writes all twelve
 * keys in one fixed order; the options table and the when branches share index numbers, so adding
 * or reordering a key means changing both together.
 */
package com.renvodex.android.te2.user.api.json.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpdateUserRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateUserRequest>() {
    /**
     * The position of each name here is the number selectName returns. For example,
     * "optInMarketing" is at position 8 and is handled by branch 8 below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("birthDayOfMonth",
            "birthMonth",
            "birthYear",
            "dateOfBirth",
            "email",
            "favoriteStoreId",
            "firstName",
            "lastName",
            "optInMarketing",
            "phoneNumber",
            "picture",
            "salesCode")

    /**
     * One String? adapter serves all eleven string keys and turns a JSON null into a Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "birthDayOfMonth")

    /**
     * javaObjectType asks for the boxed Boolean, so a JSON null can be read and written and not
     * only true or false.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "optInMarketing")

    /**
     * Capacity 39 is the exact length: 21 characters for "GeneratedJsonAdapter(", 17 for the type
     * name and 1 for ')'.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("UpdateUserRequest").append(')')
        }

    /**
     * Builds a new UpdateUserRequest for each object read; the reader throws if the next token
     * does not start an object.
     */
    override fun fromJson(reader: JsonReader): UpdateUserRequest? {
        var birthDayOfMonth: String? = null
        var birthMonth: String? = null
        var birthYear: String? = null
        var dateOfBirth: String? = null
        var email: String? = null
        var favoriteStoreId: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var optInMarketing: Boolean? = null
        var phoneNumber: String? = null
        var picture: String? = null
        var salesCode: String? = null
        // These flags separate "key absent" from "key present with null", which the value locals
        // alone cannot do, since both start as null.
        var `birthDayOfMonth$set` = false
        var `birthMonth$set` = false
        var `birthYear$set` = false
        var `dateOfBirth$set` = false
        var `email$set` = false
        var `favoriteStoreId$set` = false
        var `firstName$set` = false
        var `lastName$set` = false
        var `optInMarketing$set` = false
        var `phoneNumber$set` = false
        var `picture$set` = false
        var `salesCode$set` = false

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice in the input, it is read again and the later value replaces
            // the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    birthDayOfMonth = nullableStringAdapter.fromJson(reader)
                    `birthDayOfMonth$set` = true
                }
                1 -> {
                    birthMonth = nullableStringAdapter.fromJson(reader)
                    `birthMonth$set` = true
                }
                2 -> {
                    birthYear = nullableStringAdapter.fromJson(reader)
                    `birthYear$set` = true
                }
                3 -> {
                    dateOfBirth = nullableStringAdapter.fromJson(reader)
                    `dateOfBirth$set` = true
                }
                4 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    `email$set` = true
                }
                5 -> {
                    favoriteStoreId = nullableStringAdapter.fromJson(reader)
                    `favoriteStoreId$set` = true
                }
                6 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    `firstName$set` = true
                }
                7 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                    `lastName$set` = true
                }
                8 -> {
                    optInMarketing = nullableBooleanAdapter.fromJson(reader)
                    `optInMarketing$set` = true
                }
                9 -> {
                    phoneNumber = nullableStringAdapter.fromJson(reader)
                    `phoneNumber$set` = true
                }
                10 -> {
                    picture = nullableStringAdapter.fromJson(reader)
                    `picture$set` = true
                }
                11 -> {
                    salesCode = nullableStringAdapter.fromJson(reader)
                    `salesCode$set` = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole nested value, so an unknown key that holds an
                    // object or array does not leave the loop partway through it.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, which leaves the reader positioned just after this object
        // for the caller.
        reader.endObject()
        return UpdateUserRequest().apply {
            // Example: {"email":null} sets email to null even if UpdateUserRequest() gave it a
            // value, while a missing "email" key leaves that initial value untouched.
            this.birthDayOfMonth = if (`birthDayOfMonth$set`) birthDayOfMonth else this.birthDayOfMonth
            this.birthMonth = if (`birthMonth$set`) birthMonth else this.birthMonth
            this.birthYear = if (`birthYear$set`) birthYear else this.birthYear
            this.dateOfBirth = if (`dateOfBirth$set`) dateOfBirth else this.dateOfBirth
            this.email = if (`email$set`) email else this.email
            this.favoriteStoreId = if (`favoriteStoreId$set`) favoriteStoreId else this.favoriteStoreId
            this.firstName = if (`firstName$set`) firstName else this.firstName
            this.lastName = if (`lastName$set`) lastName else this.lastName
            this.optInMarketing = if (`optInMarketing$set`) optInMarketing else this.optInMarketing
            this.phoneNumber = if (`phoneNumber$set`) phoneNumber else this.phoneNumber
            this.picture = if (`picture$set`) picture else this.picture
            this.salesCode = if (`salesCode$set`) salesCode else this.salesCode
        }
    }

    /**
     * Throws instead of writing null; a caller that needs a JSON null must use the nullSafe()
     * wrapper, as the message says.
     */
    override fun toJson(writer: JsonWriter, value_: UpdateUserRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its value is null, and whether a null pair reaches the
        // output depends on the writer's serializeNulls setting, since Moshi otherwise drops the
        // name along with the null.
        writer.name("birthDayOfMonth")
        nullableStringAdapter.toJson(writer, value_.birthDayOfMonth)
        writer.name("birthMonth")
        nullableStringAdapter.toJson(writer, value_.birthMonth)
        writer.name("birthYear")
        nullableStringAdapter.toJson(writer, value_.birthYear)
        writer.name("dateOfBirth")
        nullableStringAdapter.toJson(writer, value_.dateOfBirth)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("favoriteStoreId")
        nullableStringAdapter.toJson(writer, value_.favoriteStoreId)
        writer.name("firstName")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("lastName")
        nullableStringAdapter.toJson(writer, value_.lastName)
        writer.name("optInMarketing")
        nullableBooleanAdapter.toJson(writer, value_.optInMarketing)
        writer.name("phoneNumber")
        nullableStringAdapter.toJson(writer, value_.phoneNumber)
        writer.name("picture")
        nullableStringAdapter.toJson(writer, value_.picture)
        writer.name("salesCode")
        nullableStringAdapter.toJson(writer, value_.salesCode)
        writer.endObject()
    }
}
