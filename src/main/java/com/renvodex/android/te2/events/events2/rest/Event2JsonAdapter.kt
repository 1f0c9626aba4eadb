/*
 * Converts Event2 to and from a twelve-key JSON object in which only id is required. selectName
 * maps each key to its index in options, that index picks a when branch in fromJson, and the
 * branch hands the value to one of the nested Moshi adapters built once in the constructor.
 * fromJson gathers values into locals and constructs Event2 only after endObject, so a missing id
 * is detected after the whole object is read. toJson writes the twelve properties in the same
 * order as options.
 */
package com.renvodex.android.te2.events.events2.rest

import com.renvodex.te2.core.model.IdHolder
import com.renvodex.te2.core.model.Image2
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class Event2JsonAdapter(
        moshi: Moshi
) : JsonAdapter<Event2>() {
    /**
     * Branch numbers in fromJson are these positions, from "id" at 0 to "attributes" at 11; adding
     * or reordering a name means renumbering the branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "description",
            "owner", "state", "promoted", "suggestedArrival", "callToAction", "images",
            "associatedPois", "displayCategories", "attributes")

    /**
     * Typed as non-null String, yet fromJson still checks its result for null, so a null id from
     * the input is turned into an error there.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val nullableEvents2OwnerAdapter: JsonAdapter<Events2Owner?> = moshi.adapter(Events2Owner::class.java,
            emptySet(), "owner")

    /**
     * javaObjectType asks for the boxed Boolean, matching the nullable promoted property.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "promoted")

    private val nullableCallToAction2Adapter: JsonAdapter<CallToAction2?> = moshi.adapter(CallToAction2::class.java,
            emptySet(), "callToAction")

    private val nullableListOfImage2Adapter: JsonAdapter<List<Image2>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Image2::class.java),
            emptySet(), "images")

    /**
     * Used for both associatedPois and displayCategories, since both hold lists of IdHolder.
     */
    private val nullableListOfIdHolderAdapter: JsonAdapter<List<IdHolder>?> = moshi.adapter(Types.newParameterizedType(List::class.java, IdHolder::class.java),
            emptySet(), "associatedPois")

    private val nullableListOfEventAttributes2Adapter: JsonAdapter<List<EventAttributes2>?> = moshi.adapter(Types.newParameterizedType(List::class.java, EventAttributes2::class.java),
            emptySet(), "attributes")

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Event2").append(')')
    }

    /**
     * Every local starts null: an absent key leaves its property null, and a repeated key keeps
     * the last value read.
     */
    override fun fromJson(reader: JsonReader): Event2 {
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var owner: Events2Owner? = null
        var state: String? = null
        var promoted: Boolean? = null
        var suggestedArrival: String? = null
        var callToAction: CallToAction2? = null
        var images: List<Image2>? = null
        var associatedPois: List<IdHolder>? = null
        var displayCategories: List<IdHolder>? = null
        var attributes: List<EventAttributes2>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There are two distinct failures for id. {"id": null} throws here with
                // unexpectedNull. An object with no id key at all passes the loop and throws
                // missingProperty when Event2 is built.
                0 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> owner = nullableEvents2OwnerAdapter.fromJson(reader)
                4 -> state = nullableStringAdapter.fromJson(reader)
                5 -> promoted = nullableBooleanAdapter.fromJson(reader)
                6 -> suggestedArrival = nullableStringAdapter.fromJson(reader)
                7 -> callToAction = nullableCallToAction2Adapter.fromJson(reader)
                8 -> images = nullableListOfImage2Adapter.fromJson(reader)
                9 -> associatedPois = nullableListOfIdHolderAdapter.fromJson(reader)
                10 -> displayCategories = nullableListOfIdHolderAdapter.fromJson(reader)
                11 -> attributes = nullableListOfEventAttributes2Adapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested structures included, keeping the
                    // reader at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Runs after endObject, so the object is fully consumed before the id check.
        return Event2(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title,
                description = description,
                owner = owner,
                state = state,
                promoted = promoted,
                suggestedArrival = suggestedArrival,
                callToAction = callToAction,
                images = images,
                associatedPois = associatedPois,
                displayCategories = displayCategories,
                attributes = attributes
        )
    }

    /**
     * Writes names in the order of options; id goes through the non-null String adapter, and all
     * other properties go through nullable ones.
     */
    override fun toJson(writer: JsonWriter, value_: Event2?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("owner")
        nullableEvents2OwnerAdapter.toJson(writer, value_.owner)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.name("promoted")
        nullableBooleanAdapter.toJson(writer, value_.promoted)
        writer.name("suggestedArrival")
        nullableStringAdapter.toJson(writer, value_.suggestedArrival)
        writer.name("callToAction")
        nullableCallToAction2Adapter.toJson(writer, value_.callToAction)
        writer.name("images")
        nullableListOfImage2Adapter.toJson(writer, value_.images)
        writer.name("associatedPois")
        nullableListOfIdHolderAdapter.toJson(writer, value_.associatedPois)
        writer.name("displayCategories")
        nullableListOfIdHolderAdapter.toJson(writer, value_.displayCategories)
        writer.name("attributes")
        nullableListOfEventAttributes2Adapter.toJson(writer, value_.attributes)
        writer.endObject()
    }
}
