/*
 * Gives the three enums one shared Gson adapter; each subclass passes its lookup function and its
 * key getter. An unknown string reads as null rather than failing, and a null enum writes no key
 * string.
 */
package biz.te2.seasonpasses.network.deserializers

import biz.te2.seasonpasses.model.enums.AddOnType
import biz.te2.seasonpasses.model.enums.SeasonType
import biz.te2.seasonpasses.model.enums.TicketType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Reads an enum from its key string (null when unknown) and writes it back as that key. */
abstract class KeyedEnumSerializer<T : Enum<T>>(
    private val fromKey: (String?) -> T?,
    private val toKey: (T) -> String
) : JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * A JSON null gives null without calling the lookup. For SeasonType, "Gold" reads as GOLD and
     * "diamond" reads as null.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): T? =
        if (json == null || json.isJsonNull) null else fromKey(json.asString)

    /**
     * Writes the key, not the constant name. WATER_PARK writes "waterpark", which reads back
     * through fromKey.
     */
    override fun serialize(src: T?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? =
        src?.let { JsonPrimitive(toKey(it)) }
}

/**
 * Each subclass supplies its enum's lookup and key getter.
 */
class SeasonTypeSerializer : KeyedEnumSerializer<SeasonType>(SeasonType::fromKey, SeasonType::key)

class AddonTypeSerializer : KeyedEnumSerializer<AddOnType>(AddOnType::fromValue, AddOnType::value)

class TicketTypeSerializer : KeyedEnumSerializer<TicketType>(TicketType::fromKey, TicketType::key)
