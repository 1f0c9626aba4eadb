/*
 * Carries five optional strings describing a call to action. Moshi parses it from JSON through the
 * adapter the annotation asks for, and Android components pass it to each other as a Parcelable.
 * writeToParcel and CREATOR depend on each other: one writes the strings in a fixed order and the
 * other reads them back in that same order.
 */
package com.renvodex.android.te2.events.events2.rest

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CallToAction2(
        val label: String?,

        val link: String?,

        val title: String?,

        val menuId: String?,

        val appNav: String?
): Parcelable {
        override fun describeContents(): Int {
                return 0
        }

        /**
         * A null property is written as a null string and comes back from readString as null, so
         * nulls survive the round trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(label)
                parcel.writeString(link)
                parcel.writeString(title)
                parcel.writeString(menuId)
                parcel.writeString(appNav)
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<CallToAction2> = object : Parcelable.Creator<CallToAction2> {
                        override fun createFromParcel(parcel: Parcel): CallToAction2 {
                                // Positional read: swapping any two readString calls would swap
                                // those two properties.
                                return CallToAction2(parcel.readString(), parcel.readString(), parcel.readString(),
                                        parcel.readString(), parcel.readString())
                        }

                        override fun newArray(size: Int): Array<CallToAction2?> {
                                return arrayOfNulls(size)
                        }
                }
        }


}
