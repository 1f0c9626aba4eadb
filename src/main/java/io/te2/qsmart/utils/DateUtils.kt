/*
 * Date helpers that work in the current venue's time zone rather than the device's.
 */
package io.te2.qsmart.utils

import io.te2.qsmart.QSmartModule
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * True when the date falls on the current day of the venue. A null date is never today.
     */
    fun isToday(date: Date?): Boolean {
        if (date == null) return false
        // Read on each call, so a change of venue takes effect at once.
        val timeZone = QSmartModule.currentVenueTimeZone
        val day = Calendar.getInstance(timeZone).also { it.time = date }
        val now = Calendar.getInstance(timeZone)
        // Both calendars use the venue zone, so an instant at 23:30 venue time counts as that
        // venue day even where the device clock is already past midnight.
        return day[Calendar.ERA] == now[Calendar.ERA] &&
            day[Calendar.YEAR] == now[Calendar.YEAR] &&
            day[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR]
    }
}

/**
 * The use-by clock time of a reservation with millisLeft to go, on the 12-hour clock of the venue's
 * time zone, as the reservation card shows it ("06:00 PM").
 */
fun getReservationExpirationTime(millisLeft: Long): String =
    SimpleDateFormat("hh:mm a", Locale.getDefault()).apply { timeZone = QSmartModule.currentVenueTimeZone }
        .format(Date(System.currentTimeMillis() + millisLeft))
