package io.te2.qsmart.utils

import io.te2.qsmart.QSmartModule
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object DateUtils {
    /**
     * True when the date falls on the current day of the venue. A null date is never today.
     */
    fun isToday(date: Date?): Boolean {
        if (date == null) return false
        val timeZone = QSmartModule.currentVenueTimeZone
        val day = Calendar.getInstance(timeZone).also { it.time = date }
        val now = Calendar.getInstance(timeZone)
        return day[Calendar.ERA] == now[Calendar.ERA] &&
            day[Calendar.YEAR] == now[Calendar.YEAR] &&
            day[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR]
    }
}

/**
 * The time left until a reservation's use-by time as "H:MM" (hours and minutes); none left gives "0:00".
 */
fun getReservationExpirationTime(millisLeft: Long): String {
    val left = if (millisLeft > 0) millisLeft else 0L
    val hours = TimeUnit.MILLISECONDS.toHours(left)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(left) - TimeUnit.HOURS.toMinutes(hours)
    return String.format("%d:%02d", hours, minutes)
}
