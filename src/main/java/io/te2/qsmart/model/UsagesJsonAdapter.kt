/*
 * Reads and writes Usages as a flat JSON object of six keys. The constructor resolves three
 * adapters (String, Date and Long), and each one is shared by every field of its type. fromJson
 * fills local variables in whatever order the keys arrive, then builds Usages positionally, while
 * toJson writes the keys in a fixed order. A missing key stays null, and a repeated key keeps its
 * last value because each match overwrites the local.
 */
package io.te2.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class UsagesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Usages>() {
  private val options: JsonReader.Options = JsonReader.Options.of("usageId", "usageTimestamp",
      "deviceId", "agentId", "accessPointId", "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "usageId")

  /**
   * Moshi has no built-in Date adapter, so the Moshi passed in must have one registered, or this
   * lookup throws and construction fails.
   */
  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "usageTimestamp")

  /**
   * javaObjectType gives java.lang.Long rather than primitive long, so the adapter can read and
   * write null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "deviceId")

  override fun toString(): String = buildString(28) { append("GeneratedJsonAdapter(").append("Usages"
      ).append(')') }

  override fun fromJson(reader: JsonReader): Usages {
    var usageId: String? = null
    var usageTimestamp: Date? = null
    var deviceId: Long? = null
    var agentId: Long? = null
    var accessPointId: Long? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> usageId = nullableStringAdapter.fromJson(reader)
        1 -> usageTimestamp = nullableDateAdapter.fromJson(reader)
        2 -> deviceId = nullableLongAdapter.fromJson(reader)
        3 -> agentId = nullableLongAdapter.fromJson(reader)
        4 -> accessPointId = nullableLongAdapter.fromJson(reader)
        5 -> status = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The arguments are positional and must follow the constructor's order: usageId,
    // usageTimestamp, deviceId, agentId, accessPointId, status.
    return Usages(
        usageId,
        usageTimestamp,
        deviceId,
        agentId,
        accessPointId,
        status
    )
  }

  override fun toJson(writer: JsonWriter, value_: Usages?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("usageId")
    nullableStringAdapter.toJson(writer, value_.usageId)
    writer.name("usageTimestamp")
    nullableDateAdapter.toJson(writer, value_.usageTimestamp)
    writer.name("deviceId")
    nullableLongAdapter.toJson(writer, value_.deviceId)
    writer.name("agentId")
    nullableLongAdapter.toJson(writer, value_.agentId)
    writer.name("accessPointId")
    nullableLongAdapter.toJson(writer, value_.accessPointId)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
