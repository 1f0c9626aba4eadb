/*
 * timestamp comes from the system clock when the event object is built, not when it is sent;
 * platform is always "android".
 */
package com.renvodex.te2.core.model

/**
 * The fields every event sent to the tracker server carries.
 */
open class TrackerEvent(
        val appId: String,
        val appUserId: String,
        val version: String
) {
    val timestamp: Long = System.currentTimeMillis()
    val platform: String = PLATFORM

    companion object {
        const val PLATFORM = "android"
    }
}
