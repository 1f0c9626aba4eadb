/*
 * Holds one message link and can be passed between Android components as a Parcelable. Its
 * JsonClass annotation lets Moshi read it from JSON, with the constructor defaults used for absent
 * keys.
 */
package com.renvodex.te2.core.api.messages.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MessageLink(
        val label: String? = null,
        val type: String? = null,
        val target: String? = null,
        val isDefault: Boolean = false,
        val appNav: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel exactly because a Parcel carries
     * no field names; isDefault is stored as the int 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeString(type)
        out.writeString(target)
        out.writeInt((if (isDefault) 1 else 0))
        out.writeString(appNav)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageLink> = object :
                Parcelable.Creator<MessageLink> {
            override fun createFromParcel(parcel: Parcel): MessageLink {
                // Arguments are read in write order; any nonzero int becomes isDefault = true.
                return MessageLink(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readString()
                )
            }

            // Returns a null-filled array for the Parcelable framework to fill.
            override fun newArray(size: Int): Array<MessageLink?> {
                return arrayOfNulls(size)
            }
        }
    }
}
