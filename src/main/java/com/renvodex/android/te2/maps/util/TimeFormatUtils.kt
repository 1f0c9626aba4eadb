/*
 * Formats a walking duration given in seconds as a minutes label, or as hours and minutes, using
 * string resources.
 */
package com.renvodex.android.te2.maps.util

import android.content.Context
import com.renvodex.android.te2.maps.R

object TimeFormatUtils {

    /**
     * A walking time in seconds, as the map session gives it, shown in whole minutes rounded up
     * ("1 min" for 30 s), and from an hour on as hours and minutes ("1h 5m").
     */
    @JvmStatic
    fun getTimeFormatted(context: Context, timeInSeconds: Long): String {
        // Adding 59 before dividing rounds up: 30 s gives 1 minute, 0 s gives 0, and 3900 s gives
        // 65 minutes, shown as 1, short_hour, 5, short_min.
        val minutes = (timeInSeconds + 59) / 60
        return if (minutes < 60) {
            "$minutes ${context.getString(R.string.min_label)}"
        } else {
            "${minutes / 60}${context.getString(R.string.short_hour)}${minutes % 60}${context.getString(R.string.short_min)}"
        }
    }
}
