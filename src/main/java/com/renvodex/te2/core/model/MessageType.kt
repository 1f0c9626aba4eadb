/*
 * Renaming a constant also changes the notification channel name derived from it.
 */
package com.renvodex.te2.core.model

/**
 * The kinds of message; the name also names the notification channel of a kind.
 */
enum class MessageType {
    INFO,
    POI,
    COUPON,
    PRODUCT,
    EVENT,
    RECOMMENDATION,
    VQ_RIDE_READY
}
