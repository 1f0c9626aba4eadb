/*
 * Parcelable product details of a ticket and the ticket holder's photo reference, both generated
 * by the Parcelize plugin, with images never null.
 */
package com.renvodex.te2.core.tickets.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Te2ProductDetails(
    val id: String? = null,
    val displayName: String? = null,
    val ticketType: String? = null,
    val barcodeFormat: String? = null,
    val content: Te2Content? = null,
    val images: List<Te2CommerceImages> = emptyList()
) : Parcelable

@Parcelize
data class Te2TicketHolderDetails(val photoRef: PhotoRef? = null) : Parcelable
