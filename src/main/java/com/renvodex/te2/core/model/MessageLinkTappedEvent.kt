/*
 * Describes a tracker event recording a link tapped inside a message, with the same random-id and
 * fixed eventType defaults. message is a mutable body property, not a constructor parameter, and
 * starts as null.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
class MessageLinkTappedEvent(
        appId: String, appUserId: String, version: String,
        var messageId: String,
        var linkType: String,
        var linkId: String,
        val id: String = UUID.randomUUID().toString(),
        val eventType: String = EVENT_TYPE) : TrackerEvent(appId, appUserId, version) {

    companion object {
        const val EVENT_TYPE = "messageLinkTapped"
    }

    var message: Message? = null
}
