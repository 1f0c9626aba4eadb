package com.renvodex.te2.core.util

import java.util.Calendar
import java.util.Date

object DateUtil {
    /** Now, moved by the given number of days (0 is now). */
    fun getTodayPlusDays(days: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, days) }.time
}
