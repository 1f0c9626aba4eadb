/*
 * Moshi adapter that turns a Joda LocalDate into an ISO yyyy-MM-dd string and parses such strings
 * back.
 */
package com.renvodex.te2.core.caching

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class LocalDateJsonAdapter : JsonAdapter<LocalDate>() {

  override fun fromJson(reader: JsonReader): LocalDate? {
    // Parses the next value as a date string only when the reader reports more input; otherwise it
    // returns null without consuming anything.
    return if (reader.hasNext()) {
      DATE_FORMAT.parseLocalDate(reader.nextString())
    } else {
      null
    }
  }

  override fun toJson(writer: JsonWriter, value: LocalDate?) {
    value?.let { writer.value(DATE_FORMAT.print(it)) }
  }

  companion object {
    private val DATE_FORMAT: DateTimeFormatter = ISODateTimeFormat.date()
  }
}
