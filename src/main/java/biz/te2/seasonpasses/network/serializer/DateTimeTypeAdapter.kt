/*
 * Writes a DateTime with its toString, which Joda renders as ISO-8601, and reads it back with
 * DateTime.parse. A JSON null reads and writes as null, and a malformed string makes parse throw.
 */
package biz.te2.seasonpasses.network.serializer

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime

/** Joda DateTime as an ISO-8601 string in the server's JSON. */
class DateTimeTypeAdapter : TypeAdapter<DateTime>() {

    override fun write(out: JsonWriter, value: DateTime?) {
        if (value == null) out.nullValue() else out.value(value.toString())
    }

    override fun read(reader: JsonReader): DateTime? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return DateTime.parse(reader.nextString())
    }
}
