/*
 * Two-field link model that Moshi can map from JSON and that Android can pass through a Parcel as
 * two nullable strings.
 */
package com.renvodex.te2.core.api.messages.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PushLink(val targetId: String? = null,
               val type: String? = null) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(targetId)
        parcel.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<PushLink> {
        /**
         * Reads targetId and then type, matching the order writeToParcel writes them; swapping
         * either side swaps the two fields.
         */
        override fun createFromParcel(parcel: Parcel): PushLink {
            return PushLink(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PushLink?> = arrayOfNulls(size)
    }
}
