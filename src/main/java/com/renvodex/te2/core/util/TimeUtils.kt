/*
 * Turns an ISO-8601 timestamp into a countdown from the device clock; a malformed string makes
 * DateTime.parse throw.
 */
package com.renvodex.te2.core.util

import org.joda.time.DateTime

object TimeUtils {

    /**
     * Milliseconds from now until the given ISO-8601 time; negative once it has passed, 0 for no
     * time.
     */
    @JvmStatic
    fun getMillisInFuture(time: String?): Long = if (time == null) 0L else DateTime.parse(time).millis - System.currentTimeMillis()
}
