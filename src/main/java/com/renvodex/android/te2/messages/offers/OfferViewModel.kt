/*
 * All three texts are computed once, at construction, against the clock at that moment, so the
 * time left stays as it was until a new instance is made.
 */
package com.renvodex.android.te2.messages.offers

import android.content.Context
import com.renvodex.android.te2.messages.R
import com.renvodex.android.te2.messages.util.DateTimeUtil
import com.renvodex.te2.core.model.Message

/**
 * A coupon in the offers list: its title, and its savings or, when it expires soon, the time left.
 */
class OfferViewModel(message: Message, context: Context) : BaseOfferViewModel<Message>(message) {
    override val title: String? = message.title
    /**
     * E.g. 5 h 20 min before expiry: the expires_in_detail_view text, a space, then the time left.
     * Otherwise savingsLabel, which may be null.
     */
    override val subtitle: String? = System.currentTimeMillis().let { now ->
        if (DateTimeUtil.isMessageExpiring(message.expiresTime, now)) {
            context.getString(R.string.expires_in_detail_view) + " " + DateTimeUtil.getExpirationTimeLeft(context, message.expiresTime, now)
        } else {
            message.savingsLabel
        }
    }
    override val imageUrl: String? = message.thumbnailImageUrl
}
