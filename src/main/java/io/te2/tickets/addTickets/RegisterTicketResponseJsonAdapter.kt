/*
 * Reads and writes RegisterTicketResponse as a JSON object with two required fields, handing each
 * field's value to a Moshi adapter for its type. fromJson matches field names through a prebuilt
 * Options table, skips unknown names, and throws on an explicit JSON null or on a field that never
 * appears. toJson writes both fields in a fixed order and rejects a null response.
 */
package io.te2.tickets.addTickets

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterTicketResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterTicketResponse>() {

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RegisterTicketResponse").append(')') }

  /**
   * selectName returns the position in this list, so 0 is entitlementsState and 1 is
   * processingMode, matching the branches in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("entitlementsState",
          "processingMode")

  private val entitlementsStateAdapter: JsonAdapter<EntitlementsState> =
      moshi.adapter<EntitlementsState>(EntitlementsState::class.java, emptySet(),
      "entitlementsState")

  private val processingModeAdapter: JsonAdapter<ProcessingMode> =
      moshi.adapter<ProcessingMode>(ProcessingMode::class.java, emptySet(), "processingMode")

  @Suppress("DEPRECATION")
  override fun fromJson(reader: JsonReader): RegisterTicketResponse {
    var entitlementsState: EntitlementsState? = null
    var processingMode: ProcessingMode? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present key with a JSON null value throws here rather than leaving the variable null.
        0 -> entitlementsState = entitlementsStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entitlementsState", "entitlementsState", reader)
        1 -> processingMode = processingModeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("processingMode", "processingMode", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checked only after the whole object is read, so a field absent from the JSON throws
    // missingProperty naming that field.
    return RegisterTicketResponse(
        entitlementsState = entitlementsState ?: throw Util.missingProperty("entitlementsState",
            "entitlementsState", reader),
        processingMode = processingMode ?: throw Util.missingProperty("processingMode",
            "processingMode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RegisterTicketResponse?) {
    // This adapter writes only non-null values; callers needing null output must wrap it with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entitlementsState")
    entitlementsStateAdapter.toJson(writer, value_.entitlementsState)
    writer.name("processingMode")
    processingModeAdapter.toJson(writer, value_.processingMode)
    writer.endObject()
  }
}
