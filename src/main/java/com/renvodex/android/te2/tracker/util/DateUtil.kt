package com.renvodex.android.te2.tracker.util

import java.util.Calendar
import java.util.Date

object DateUtil {
    /** The current time moved by the given number of days (0 is now). */
    fun getTodayPlusDays(days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return calendar.time
    }
}
