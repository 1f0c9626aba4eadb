/*
 * Parcelable config naming the queueing POI and an optional reservation. writeToParcel and CREATOR
 * must keep the same field order.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Opens the virtual queue management from the home card of an active reservation.
 */
data class FromHomeConfig(
    val queueingPoiId: String,
    val reservationId: String?
) : VQManagementDialogConfig() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(queueingPoiId)
        parcel.writeString(reservationId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FromHomeConfig> {
        /**
         * A null first string read back becomes an empty queueingPoiId, because the property is
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): FromHomeConfig =
            FromHomeConfig(parcel.readString().orEmpty(), parcel.readString())

        override fun newArray(size: Int): Array<FromHomeConfig?> = arrayOfNulls(size)
    }
}
