package com.renvodex.te2.core.extensions

import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * The same instant as a calendar in the given time zone, so its fields read as venue-local time.
 */
fun Date.toTimeZonedGregorianCalendar(timeZone: TimeZone): GregorianCalendar =
    GregorianCalendar(timeZone).also { it.time = this }
