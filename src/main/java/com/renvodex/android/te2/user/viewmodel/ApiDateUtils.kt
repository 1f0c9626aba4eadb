/*
 * Converts dates between the API's year-month-day strings and a locale-dependent month/day/year
 * display text. A new formatter is built on every call.
 */
package com.renvodex.android.te2.user.viewmodel

import android.annotation.SuppressLint
import android.text.format.DateFormat

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ApiDateUtils {

    private const val skeletonDisplayFormatString = "MM/dd/yyyy"

    fun apiFormattedDateStringToDate(apiFormattedDateString: String): Date? {
        return try {
            @SuppressLint("SimpleDateFormat")
            val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Returns null instead of throwing when the start of the text does not parse.
            // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
            // rather than failing.
            isoDateFormat.parse(apiFormattedDateString)
        }
        catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    fun convertToDisplayFormat(date: Date): String {
        try {
            // The skeleton is reordered to suit the locale, so a locale that writes the day first
            // gets a day-first pattern.
            val displayFormatString = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeletonDisplayFormatString)
            val formatter = SimpleDateFormat(displayFormatString, Locale.getDefault())
            return formatter.format(date)
        }
        catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
    }
}
