/*
 * Formats a time of day using am and pm words supplied by the caller.
 */
package com.renvodex.android.te2.events.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Times of day for the events list, in the venue's time zone.
 */
object DateStringUtil {

    /**
     * "h:mm" in timeZone followed by the given am or pm text, e.g. "9:30 PM".
     */
    fun getLocalTime(timeZone: TimeZone, date: Date, amString: String, pmString: String): String {
        val time = SimpleDateFormat("h:mm", Locale.getDefault()).apply { this.timeZone = timeZone }.format(date)
        // The 24-hour hour picks the suffix: 21:30 gives "9:30" plus pmString, and 0:15 gives
        // "12:15" plus amString. The US locale keeps the digits parseable by toInt.
        val hour = SimpleDateFormat("H", Locale.US).apply { this.timeZone = timeZone }.format(date).toInt()
        return "$time ${if (hour < 12) amString else pmString}"
    }
}
