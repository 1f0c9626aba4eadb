package com.renvodex.te2.core.tickets.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A ticket as the tickets server lists it; customerId is the customer it belongs to (the key of
 * the tickets cache).
 */
@Parcelize
data class Te2Ticket(
    val ticketId: String = "",
    val customerId: String = "",
    val ticketState: String = "",
    val barcode: String? = null,
    val orderId: String = "",
    val purchaseDate: String = "",
    val redemptionUrl: String = "",
    val ticketholderName: String? = null,
    val productDetails: Te2ProductDetails? = null,
    val validity: Te2ValidityWindow? = null,
    val extendedData: ExtendedData? = null,
    val ticketHolderDetails: Te2TicketHolderDetails? = null
) : Parcelable
