/*
 * Both functions take the current time as a parameter, so a caller can pass one timestamp to both
 * and get consistent results.
 */
package com.renvodex.android.te2.messages.util

import android.content.Context
import com.renvodex.android.te2.messages.R
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Expiry of messages: whether one expires soon, and the time left, e.g. "5 h 20 min".
 */
object DateTimeUtil {

    /**
     * One day: 86,400,000 ms.
     */
    private val EXPIRING_WITHIN_MILLIS = TimeUnit.DAYS.toMillis(1)

    /**
     * True when the message expires within a day from now and has not expired yet.
     */
    fun isMessageExpiring(expiresTime: Date, currentTimeMillis: Long): Boolean {
        val left = expiresTime.time - currentTimeMillis
        // 0 or less (expired) is false; exactly one day ahead is still true.
        return left in 1..EXPIRING_WITHIN_MILLIS
    }

    fun getExpirationTimeLeft(context: Context, expiresTime: Date, currentTimeMillis: Long): String {
        // Clamped so an expired message shows 0 min, never a negative time.
        val left = (expiresTime.time - currentTimeMillis).coerceAtLeast(0)
        val hours = TimeUnit.MILLISECONDS.toHours(left)
        // Minutes beyond the whole hours. E.g. 19,200,000 ms: 5 hours, and 320 % 60 = 20 minutes.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(left) % 60
        // Under one hour only the minutes are shown.
        return if (hours > 0) context.getString(R.string.message_expires_hours_minutes, hours, minutes)
        else context.getString(R.string.message_expires_minutes, minutes)
    }
}
