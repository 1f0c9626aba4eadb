/*
 * Holds a link with an optional phone number and flattens it into an Android Parcel and back
 * through CREATOR. writeToParcel and createFromParcel handle the same four nullable strings in the
 * same order.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

class PhoneLink(

        override val id: String? = null,
        override val name: String? = null,
        override val description: String? = null,

        val phoneNumber: String? = null

) : Link(id, name, description), Parcelable {

    override fun describeContents(): Int = 0

    /**
     * This order must match the reads in createFromParcel, because Parcel values carry no names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(description)
        out.writeString(phoneNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhoneLink> = object : Parcelable.Creator<PhoneLink> {
            override fun createFromParcel(parcel: Parcel): PhoneLink {
                val id = parcel.readString()
                val name = parcel.readString()
                val description = parcel.readString()
                val phoneNumber = parcel.readString()
                return PhoneLink(id, name, description, phoneNumber)
            }

            override fun newArray(length: Int): Array<PhoneLink?> = arrayOfNulls(length)
        }
    }
}
