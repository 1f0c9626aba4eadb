/*
 * Converts MultiVenueResponse to and from a JSON object that holds a places array. Each element is
 * handled by the MultiVenuePlace adapter that Moshi resolves for the list. Reading ignores unknown
 * keys and sets places only when the key appears. An explicit null therefore clears the field,
 * while a missing key keeps the constructor's value.
 */
package com.renvodex.android.te2.tracker.multivenue

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class MultiVenueResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MultiVenueResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("places")

    /**
     * Types.newParameterizedType builds the List<MultiVenuePlace> type at runtime, because the
     * List class literal alone loses the element type to erasure.
     */
    private val nullableListOfMultiVenuePlaceAdapter: JsonAdapter<List<MultiVenuePlace>?> =
            moshi.adapter<List<MultiVenuePlace>>(Types.newParameterizedType(List::class.java,
            MultiVenuePlace::class.java), emptySet(), "places")

    /**
     * Capacity 40 is the exact length: 21 for the prefix, 18 for MultiVenueResponse and 1 for the
     * bracket.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MultiVenueResponse").append(')') }

    override fun fromJson(reader: JsonReader): MultiVenueResponse {
        var places: List<MultiVenuePlace>? = null
        var places_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    places = nullableListOfMultiVenuePlaceAdapter.fromJson(reader)
                    places_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = MultiVenueResponse()
        result.places = if (places_set == true) places else result.places
        return result
    }

    override fun toJson(writer: JsonWriter, value_: MultiVenueResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("places")
        nullableListOfMultiVenuePlaceAdapter.toJson(writer, value_.places)
        writer.endObject()
    }
}
