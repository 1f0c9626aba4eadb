/*
 * Tracker event that reports whether notifications are enabled and is serialized through a
 * Moshi-generated adapter. Each instance gets a fresh random UUID as its id unless one is passed
 * in, and eventType defaults to "notificationState".
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
class AppNotificationStateEvent(appId: String, appUserId: String, version: String,
                                val state: String,
                                val id: String = UUID.randomUUID().toString(),
                                val eventType: String = EVENT_TYPE) : TrackerEvent(appId, appUserId, version) {

    /**
     * Secondary constructor that turns the boolean into the state string: true becomes "Enabled"
     * and false becomes "Disabled".
     */
    constructor(appId: String, appUserId: String, version: String, notificationsEnabled: Boolean) : this(appId, appUserId, version, getStateString(notificationsEnabled))

    companion object {
        const val EVENT_TYPE = "notificationState"
        private const val STATE_ENABLED = "Enabled"
        private const val STATE_DISABLED = "Disabled"

        fun getStateString(notificationsEnabled: Boolean): String {
            return if (notificationsEnabled) STATE_ENABLED else STATE_DISABLED
        }
    }
}
