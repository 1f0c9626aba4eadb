/*
 * Carries a point of interest id and a reservation id through a Parcel, so a notification can open
 * queue management for that reservation.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Opens the virtual queue management for a reservation named by a notification.
 */
data class VQNotificationConfig(
    val poiId: String,
    val reservationId: String
) : VQManagementDialogConfig() {

    /**
     * Writes poiId and then reservationId; createFromParcel must read them back in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(poiId)
        parcel.writeString(reservationId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VQNotificationConfig> = object : Parcelable.Creator<VQNotificationConfig> {
            // A null string read back becomes empty, so both non-null fields always get a value.
            override fun createFromParcel(parcel: Parcel): VQNotificationConfig =
                VQNotificationConfig(parcel.readString().orEmpty(), parcel.readString().orEmpty())

            override fun newArray(size: Int): Array<VQNotificationConfig?> = arrayOfNulls(size)
        }
    }
}
