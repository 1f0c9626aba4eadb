package com.renvodex.te2.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable
import java.util.Date

/**
 * A message or offer shown in the messages screens.
 */
@Parcelize
data class Message(
        val id: String,
        val publishTime: Date,
        val expiresTime: Date,
        val title: String?,
        val description: String?,
        val headerImageUrl: String?,
        val thumbnailImageUrl: String?,
        val savingsLabel: String?,
        val messageType: MessageType?,
        val barcode: Barcode?,
        val messageActions: List<MessageAction>?,
        val finePrint: String?,
        val messageId: String?,
        val deal: String? = null,
        val venueId: String? = null,
        val experienceId: String? = null,
        val experienceTitle: String? = null,
        val experienceType: String? = null,
        val subType: String? = null
) : Parcelable, Serializable, Comparable<Message> {
    /**
     * The offer id of a coupon message.
     */
    val couponId: String?
        get() = deal

    /**
     * Messages order by expiry, the soonest to expire first.
     */
    override fun compareTo(other: Message): Int = expiresTime.compareTo(other.expiresTime)
}
