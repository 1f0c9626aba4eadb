/*
 * Each redemption ends with exactly one of these: redeemed or cancelled.
 */
package com.renvodex.android.te2.messages

/**
 * Told by MessagesModule when an offer redemption ends.
 */
interface MessagesModuleDelegate {
    fun onOfferRedeemed()
    fun onOfferRedemptionCancelled()
}
