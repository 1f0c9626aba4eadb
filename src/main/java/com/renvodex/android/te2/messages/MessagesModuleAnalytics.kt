/*
 * Two analytics events: the message list viewed, and one message's details viewed.
 */
package com.renvodex.android.te2.messages

import com.renvodex.te2.core.model.Message

interface MessagesModuleAnalytics {
    fun onMessageDetailsPageViewed(message: Message?, firstTimeRead: Boolean)
    fun onMessageListPageViewed()
}
