/*
 * Three calls report loading state, and two deliver results: a featured message, which may be
 * null, and the coupon messages.
 */
package com.renvodex.android.te2.messages

import com.renvodex.te2.core.model.Message

/**
 * A visible screen that MessagesModule tells about loading and the messages it got.
 */
interface MessagesUiDelegate {
    fun onLoadingStarted()
    fun onLoadingStopped()
    fun onLoadingError()
    fun onFeaturedMessageAvailable(message: Message?)
    fun onCouponMessagesAvailable(messages: List<Message>)
}
