/*
 * Moves an optional Poi and a queueing POI id through a Parcel as a VQManagementDialogConfig, with
 * CREATOR rebuilding the object from what writeToParcel wrote.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

data class ReplaceConfig(
    val poi: Poi?,
    val queueingPoiId: String?
) : VQManagementDialogConfig() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 or 1 flag comes before the Poi, and createFromParcel reads the flag, then the Poi,
        // then the string in this same order.
        if (poi == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            poi.writeToParcel(parcel, flags)
        }
        parcel.writeString(queueingPoiId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReplaceConfig> {
        override fun createFromParcel(parcel: Parcel): ReplaceConfig =
            ReplaceConfig(
                if (parcel.readInt() == 0) null else Poi.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<ReplaceConfig?> = arrayOfNulls(size)
    }
}
