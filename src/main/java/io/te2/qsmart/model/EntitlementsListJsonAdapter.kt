/*
 * Converts EntitlementsList to and from a JSON object whose one recognized key, entitlements,
 * holds an array, and passes each element to a Moshi adapter for Entitlements. fromJson reads
 * every key, keeps the entitlements value and skips the rest. It throws if that key is missing or
 * its value is null. toJson writes that same single key.
 */
package io.te2.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class EntitlementsListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EntitlementsList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("entitlements")

    private val listOfEntitlementsAdapter: JsonAdapter<List<Entitlements>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Entitlements::class.java),
            emptySet(), "entitlements")

    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("EntitlementsList").append(')')
    }

    public override fun fromJson(reader: JsonReader): EntitlementsList {
        var entitlements: List<Entitlements>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws here at once, before the missing-property check. If the key
                // is repeated, the later list replaces the earlier one.
                0 -> entitlements = listOfEntitlementsAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("entitlements", "entitlements", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is null only when the key never appeared, so an input of {} ends in a
        // missing-property error instead of an empty list.
        return EntitlementsList(
            entitlements = entitlements ?: throw Util.missingProperty("entitlements", "entitlements", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: EntitlementsList?) {
        if (value_ == null) {
            // The adapter handles only non-null values; a caller that needs to write null must
            // wrap it with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("entitlements")
        listOfEntitlementsAdapter.toJson(writer, value_.entitlements)
        writer.endObject()
    }
}
