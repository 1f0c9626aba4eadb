/*
 * Reads the device clock. It gives now shifted by whole days, keeping the time of day and rolling
 * over months, and today's weekday name in a given zone.
 */
package com.renvodex.te2.core.util

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    /** Now, moved by the given number of days (0 is now). */
    fun getTodayPlusDays(days: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, days) }.time

    /** Today's day of the week in the given time zone, in English: "Monday"…"Sunday". */
    fun getTodayDayOfWeek(timeZone: TimeZone): String =
        Calendar.getInstance(timeZone).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
}
