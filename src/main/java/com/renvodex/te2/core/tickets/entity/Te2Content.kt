/*
 * Parcelable ticket text: a description and colour, plus optional instructions and terms.
 */
package com.renvodex.te2.core.tickets.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Te2Content(
    val description: String,
    val ticketColor: String,
    val instructions: String?,
    val terms: String?
) : Parcelable
