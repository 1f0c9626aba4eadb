/*
 * Parcels an optional Poi behind an int marker: 0 for null, or 1 followed by the Poi's own fields,
 * then the queueing POI id.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Opens the virtual queue management on the up-sell add-ons of a POI.
 */
data class UpSellConfig(
    val poi: Poi?,
    val queueingPoiId: String?
) : VQManagementDialogConfig() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (poi == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            poi.writeToParcel(parcel, flags)
        }
        parcel.writeString(queueingPoiId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UpSellConfig> {
        override fun createFromParcel(parcel: Parcel): UpSellConfig =
            UpSellConfig(
                if (parcel.readInt() == 0) null else Poi.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<UpSellConfig?> = arrayOfNulls(size)
    }
}
