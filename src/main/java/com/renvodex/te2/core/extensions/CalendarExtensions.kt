/*
 * Helpers for comparing calendars by day. Years are compared before day of year, so day 365 of one
 * year comes before day 1 of the next. The device-zone calendar uses the default time zone.
 */
package com.renvodex.te2.core.extensions

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * The same instant as a calendar in the device's time zone.
 */
fun Date.toDeviceTimeZoneGregorieanCalendar(): GregorianCalendar = GregorianCalendar().also { it.time = this }

/**
 * Compares the calendar days as each calendar reads them in its own time zone, ignoring the time.
 */
private fun Calendar.compareDayTo(other: Calendar): Int =
        compareValuesBy(this, other, { it.get(Calendar.YEAR) }, { it.get(Calendar.DAY_OF_YEAR) })

fun Calendar.isSameDayOrAfter(other: Calendar): Boolean = compareDayTo(other) >= 0

fun Calendar.isSameDayOrBefore(other: Calendar): Boolean = compareDayTo(other) <= 0
