package com.renvodex.te2.core.util

import org.joda.time.DateTime

object TimeUtils {

    /**
     * Milliseconds from now until the given ISO-8601 time; negative once it has passed.
     */
    @JvmStatic
    fun getMillisInFuture(time: String): Long = DateTime.parse(time).millis - System.currentTimeMillis()
}
