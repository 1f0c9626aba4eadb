package com.renvodex.android.te2.user.util

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Calendar facts for birthdays, which carry no year.
 */
object DateUtils {

    /** Days in the 0-based month, February counted with 29 since a birthday has no year. */
    fun getDaysInMonth(month: Int): Int =
            GregorianCalendar(2000, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
}
