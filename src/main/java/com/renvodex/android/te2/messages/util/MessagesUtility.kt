/*
 * Marks each non-null message in the list as read through SharedPrefsUtils, skipping nulls, and
 * does nothing when the context is null.
 */
package com.renvodex.android.te2.messages.util

import android.content.Context
import com.renvodex.te2.core.model.Message

object MessagesUtility {
    @JvmStatic
    fun markAllMessagesAsRead(context: Context?, messages: List<Message?>) {
        context ?: return
        for (message in messages) {
            message ?: continue
            SharedPrefsUtils.markMessageAsRead(context, message)
        }
    }
}
