/*
 * Parcelable ticket seating flag with optional display text, built with @Parcelize.
 */
package com.renvodex.te2.core.tickets.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ExtendedData(val hasSeating: Boolean,
                        val seatingText: String?
) : Parcelable
