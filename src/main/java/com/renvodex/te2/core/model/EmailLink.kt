/*
 * Models an email link with optional recipient, sender, subject and body on top of the id, name
 * and description it passes to Link, and flattens all seven nullable strings into an Android
 * Parcel and back.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

class EmailLink(
    override val id: String? = null,
    override val name: String? = null,
    override val description: String? = null,
    val toAddress: String? = null,
    val fromAddress: String? = null,
    val subject: String? = null,
    val body: String? = null
) : Link(id, name, description), Parcelable {
    override fun describeContents() = 0

    /**
     * createFromParcel reads the strings back by position in this exact sequence, so any field
     * that is added or moved must change in both places together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(description)
        out.writeString(toAddress)
        out.writeString(fromAddress)
        out.writeString(subject)
        out.writeString(body)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EmailLink> = object : Parcelable.Creator<EmailLink> {
            override fun createFromParcel(parcel: Parcel) =
                EmailLink(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

            override fun newArray(size: Int) = arrayOfNulls<EmailLink>(size)

        }
    }

}
