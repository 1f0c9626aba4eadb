/*
 * One callback per forwarded line, carrying its priority, tag and message.
 */
package com.renvodex.te2.core

/**
 * Receives log lines that the host forwards to crash reporting.
 */
interface CrashlyticsListener {
    fun log(priority: Int, tag: String, message: String)
}
