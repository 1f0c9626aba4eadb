package com.renvodex.te2.core.api.messages

import com.renvodex.te2.core.api.messages.model.MessageInfo

/**
 * Fetches a venue's messages.
 */
interface AsyncMessagesWebService {
    /**
     * The venue's messages; null when the server has none to give for it.
     */
    suspend fun getMessages(venueId: String?): List<MessageInfo>?
}
