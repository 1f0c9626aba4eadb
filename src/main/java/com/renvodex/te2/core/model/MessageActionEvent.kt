/*
 * Describes a tracker event saying what happened to one message, as one of four Action values. By
 * default each event gets a new random UUID as its id and the fixed "message" event type, and
 * MessageActionEventJsonAdapter converts it to and from JSON.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
class MessageActionEvent(
    appId: String, appUserId: String, version: String,
    var messageId: String,
    var action: Action,
    val id: String = UUID.randomUUID().toString(),
    val eventType: String = EVENT_TYPE) : TrackerEvent(appId, appUserId, version) {
    enum class Action {
        PushWhileOpen,
        PushWhileNotOpen,
        Received,
        Read
    }

    companion object {
        const val EVENT_TYPE = "message"
    }
}
