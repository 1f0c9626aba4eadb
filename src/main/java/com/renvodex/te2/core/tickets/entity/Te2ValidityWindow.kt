package com.renvodex.te2.core.tickets.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Dates come as local "yyyy-MM-dd HH:mm:ss" text (endDate as "yyyy-MM-dd"); maxDate is set when
 * the ticket is cached.
 */
@Parcelize
data class Te2ValidityWindow(
    val startDateTime: String? = null,
    val endDateTime: String? = null,
    val endDate: String? = null,
    val isEvent: Boolean? = null,
    val datesFinalized: Boolean? = null,
    var maxDate: Date? = null
) : Parcelable
