/*
 * Parcelable photo reference made of a vendor, an optional island and a filename.
 */
package com.renvodex.te2.core.tickets.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PhotoRef(
        val vendor: String,
        val island: String?,
        val filename: String
) : Parcelable
