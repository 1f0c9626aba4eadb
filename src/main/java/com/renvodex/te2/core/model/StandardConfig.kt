/*
 * Sends an optional Poi and a queueing POI id through a Parcel as a VQManagementDialogConfig, and
 * CREATOR builds a StandardConfig back from that data.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

data class StandardConfig(
    val poi: Poi?,
    val queueingPoiId: String?
) : VQManagementDialogConfig() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 0 means no Poi follows; createFromParcel expects the flag, the optional Poi, then
        // the string, in this order.
        if (poi == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            poi.writeToParcel(parcel, flags)
        }
        parcel.writeString(queueingPoiId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StandardConfig> {
        override fun createFromParcel(parcel: Parcel): StandardConfig =
            StandardConfig(
                if (parcel.readInt() == 0) null else Poi.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<StandardConfig?> = arrayOfNulls(size)
    }
}
