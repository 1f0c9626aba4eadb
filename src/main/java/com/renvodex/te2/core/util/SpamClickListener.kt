/*
 * Debounces clicks by comparing monotonic clock readings.
 */
package com.renvodex.te2.core.util

import android.os.SystemClock
import android.view.View

/**
 * A click listener that lets one click through and ignores the clicks that follow within
 * [intervalMillis], so a double tap does not start the same action twice.
 */
class SpamClickListener(
    private val intervalMillis: Long = 1000L,
    private val onClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        // elapsedRealtime is not affected by wall-clock changes.
        val now = SystemClock.elapsedRealtime()
        // Skipped clicks do not restart the window: with 1000 ms, clicks at 5000, 5600 and 6000
        // run, are skipped and run again.
        if (lastClickTime != 0L && now - lastClickTime < intervalMillis) return
        lastClickTime = now
        onClick.invoke(v)
    }
}
