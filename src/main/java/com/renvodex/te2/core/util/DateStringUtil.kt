/*
 * Formats a date as a short day label in the default locale.
 */
package com.renvodex.te2.core.util

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Day labels for schedules, e.g. "Sat, Jun 20".
 */
object DateStringUtil {

    enum class Mode {
        /** In the time zone of the calendar passed in (the venue's). */
        LOCAL
    }

    fun getStringForDate(context: Context?, calendar: Calendar, date: Date, mode: Mode): String {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat("EEE, MMM d", Locale.getDefault())
        // LOCAL is the only mode, so the time zone is always the calendar's.
        if (mode == Mode.LOCAL) {
            format.timeZone = calendar.timeZone
        }
        return format.format(date)
    }
}
