/*
 * Singleton dialog config that parcels as a single int. Reading it back consumes that int and
 * returns the same object, so a parcel round trip keeps its identity.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

object BuyConfig : VQManagementDialogConfig() {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    @JvmField val CREATOR: Parcelable.Creator<BuyConfig> = object : Parcelable.Creator<BuyConfig> {
        override fun createFromParcel(parcel: Parcel): BuyConfig {
            parcel.readInt()
            return BuyConfig
        }

        override fun newArray(size: Int): Array<BuyConfig?> = arrayOfNulls(size)
    }
}
