/*
 * Converts Venue objects to and from JSON objects with Moshi, passing each property to an adapter
 * built once from the Moshi instance given to the constructor. Reading matches each key to its
 * position in one fixed name list, keeps the decoded values in locals, and only after the closing
 * brace builds a Venue from the required id and then sets the other properties on it. Writing
 * emits all sixteen names in the same fixed order as the name list. The adapter holds no per-call
 * state, so one instance can be reused across reads and writes.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VenueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Venue>() {
    /**
     * selectName returns the index of the matching name in this list, so the order here must match
     * the branch numbers 0 to 15 in fromJson; any name not in the list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "account", "brandId",
            "currencyCode", "defaultMapId", "details", "geofences", "gmtOffset", "hours", "images",
            "location", "mailingAddress", "messages", "name", "timeZone", "units")

    /**
     * Shared by id and timeZone; a JSON null read through it is rejected at the call site rather
     * than stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val nullableAccountAdapter: JsonAdapter<Account?> = moshi.adapter(Account::class.java,
            emptySet(), "account")

    /**
     * Shared by brandId, defaultMapId, mailingAddress, name and units, all of which accept JSON
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "brandId")

    private val nullableCurrencyAdapter: JsonAdapter<Currency?> = moshi.adapter(Currency::class.java,
            emptySet(), "currencyCode")

    /**
     * The element type is declared nullable, so a null inside the array is kept as a null entry.
     */
    private val nullableListOfNullableVenueDetailAdapter: JsonAdapter<List<VenueDetail?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, VenueDetail::class.java),
            emptySet(), "details")

    private val nullableListOfNullableGeoFenceAdapter: JsonAdapter<List<GeoFence?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, GeoFence::class.java),
            emptySet(), "geofences")

    /**
     * Used only for gmtOffset, where JSON null is rejected just as it is for id and timeZone.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "gmtOffset")

    private val nullableHoursAdapter: JsonAdapter<Hours?> = moshi.adapter(Hours::class.java,
            emptySet(), "hours")

    private val nullableListOfImageAdapter: JsonAdapter<List<Image>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, Image::class.java), emptySet(), "images")

    private val nullableVenueLocationAdapter: JsonAdapter<VenueLocation?> =
            moshi.adapter(VenueLocation::class.java, emptySet(), "location")

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            String::class.java), emptySet(), "messages")

    /**
     * The capacity 27 is exactly the length of the text built, so the buffer never grows.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Venue").append(')') }

    /**
     * Fails if id is missing or if id, gmtOffset or timeZone is JSON null; every other property
     * may be absent or null.
     */
    override fun fromJson(reader: JsonReader): Venue {
        var id: String? = null
        var account: Account? = null
        var brandId: String? = null
        var currencyCode: Currency? = null
        var defaultMapId: String? = null
        var details: List<VenueDetail?>? = null
        var geofences: List<GeoFence?>? = null
        var gmtOffset: Int? = null
        var hours: Hours? = null
        var images: List<Image>? = null
        var location: VenueLocation? = null
        var mailingAddress: String? = null
        var messages: Map<String, String>? = null
        var name: String? = null
        var timeZone: String? = null
        var units: String? = null
        // Track which optional properties were present so absent ones keep their defaults.
        var accountSet = 0
        // Each flag becomes 1 when its key appears, even with a null value, so an explicit null
        // can overwrite a default while an absent key cannot.
        var brandIdSet = 0
        var currencyCodeSet = 0
        var defaultMapIdSet = 0
        var detailsSet = 0
        var geofencesSet = 0
        var hoursSet = 0
        var imagesSet = 0
        var locationSet = 0
        var mailingAddressSet = 0
        var messagesSet = 0
        var nameSet = 0
        var unitsSet = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null id fails immediately here; an absent id fails later when
                    // the Venue is built.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }

                1 -> {
                    account = nullableAccountAdapter.fromJson(reader)
                    accountSet = accountSet or 0x1
                }

                2 -> {
                    brandId = nullableStringAdapter.fromJson(reader)
                    brandIdSet = brandIdSet or 0x1
                }

                3 -> {
                    currencyCode = nullableCurrencyAdapter.fromJson(reader)
                    currencyCodeSet = currencyCodeSet or 0x1
                }

                4 -> {
                    defaultMapId = nullableStringAdapter.fromJson(reader)
                    defaultMapIdSet = defaultMapIdSet or 0x1
                }

                5 -> {
                    details = nullableListOfNullableVenueDetailAdapter.fromJson(reader)
                    detailsSet = detailsSet or 0x1
                }

                6 -> {
                    geofences = nullableListOfNullableGeoFenceAdapter.fromJson(reader)
                    geofencesSet = geofencesSet or 0x1
                }

                7 -> {
                    gmtOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "gmtOffset", "gmtOffset", reader)
                }

                8 -> {
                    hours = nullableHoursAdapter.fromJson(reader)
                    hoursSet = hoursSet or 0x1
                }

                9 -> {
                    images = nullableListOfImageAdapter.fromJson(reader)
                    imagesSet = imagesSet or 0x1
                }

                10 -> {
                    location = nullableVenueLocationAdapter.fromJson(reader)
                    locationSet = locationSet or 0x1
                }

                11 -> {
                    mailingAddress = nullableStringAdapter.fromJson(reader)
                    mailingAddressSet = mailingAddressSet or 0x1
                }

                12 -> {
                    messages = nullableMapOfStringStringAdapter.fromJson(reader)
                    messagesSet = messagesSet or 0x1
                }

                13 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    nameSet = nameSet or 0x1
                }

                14 -> {
                    timeZone = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("timeZone", "timeZone", reader)
                }

                15 -> {
                    units = nullableStringAdapter.fromJson(reader)
                    unitsSet = unitsSet or 0x1
                }

                -1 -> {
                    // Both the unknown name and its value must be consumed, or the next hasNext
                    // call would be misaligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Venue takes only id in its constructor; all other properties are assigned afterwards, so
        // the values from its own initialisation stand in for absent keys.
        val result = Venue(
                id = id ?: throw Util.missingProperty("id", "id", reader)
        )

        result.apply {
            // For example, with input {"id":"v1","brandId":null}, brandIdSet is 1 and brandId
            // becomes null, while account keeps whatever the newly built Venue already held.
            this.account = if (accountSet == 0) this.account else account
            this.brandId = if (brandIdSet == 0) this.brandId else brandId
            this.currencyCode = if (currencyCodeSet == 0) this.currencyCode else currencyCode
            this.defaultMapId = if (defaultMapIdSet == 0) this.defaultMapId else defaultMapId
            this.details = if (detailsSet == 0) this.details else details
            this.geofences = if (geofencesSet == 0) this.geofences else geofences
            // No flag is needed for gmtOffset or timeZone: a JSON null already failed when it was
            // read, so a null local can only mean the key was absent.
            this.gmtOffset = if (gmtOffset == null) this.gmtOffset else gmtOffset!!
            this.hours = if (hoursSet == 0) this.hours else hours
            this.images = if (imagesSet == 0) this.images else images
            this.location = if (locationSet == 0) this.location else location
            this.mailingAddress = if (mailingAddressSet == 0) this.mailingAddress else mailingAddress
            this.messages = if (messagesSet == 0) this.messages else messages
            this.name = if (nameSet == 0) this.name else name
            this.timeZone = if (timeZone == null) this.timeZone else timeZone!!
            this.units = if (unitsSet == 0) this.units else units
        }
        return result
    }

    override fun toJson(writer: JsonWriter,
    value_: Venue?) {
        // Nulls are refused rather than written; callers that need to write a null Venue use the
        // adapter's nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        // Properties are written without checking whether they hold default values; whether
        // null-valued names appear in the output is left to the writer's serializeNulls setting.
        stringAdapter.toJson(writer, value_.id)
        writer.name("account")
        nullableAccountAdapter.toJson(writer, value_.account)
        writer.name("brandId")
        nullableStringAdapter.toJson(writer, value_.brandId)
        writer.name("currencyCode")
        nullableCurrencyAdapter.toJson(writer, value_.currencyCode)
        writer.name("defaultMapId")
        nullableStringAdapter.toJson(writer, value_.defaultMapId)
        writer.name("details")
        nullableListOfNullableVenueDetailAdapter.toJson(writer, value_.details)
        writer.name("geofences")
        nullableListOfNullableGeoFenceAdapter.toJson(writer, value_.geofences)
        writer.name("gmtOffset")
        intAdapter.toJson(writer, value_.gmtOffset)
        writer.name("hours")
        nullableHoursAdapter.toJson(writer, value_.hours)
        writer.name("images")
        nullableListOfImageAdapter.toJson(writer, value_.images)
        writer.name("location")
        nullableVenueLocationAdapter.toJson(writer, value_.location)
        writer.name("mailingAddress")
        nullableStringAdapter.toJson(writer, value_.mailingAddress)
        writer.name("messages")
        nullableMapOfStringStringAdapter.toJson(writer, value_.messages)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("timeZone")
        stringAdapter.toJson(writer, value_.timeZone)
        writer.name("units")
        nullableStringAdapter.toJson(writer, value_.units)
        writer.endObject()
    }
}
