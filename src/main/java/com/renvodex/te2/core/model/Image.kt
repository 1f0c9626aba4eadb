/*
 * Image metadata decoded by a Moshi-generated adapter and passed between Android components as a
 * Parcelable. writeToParcel and CREATOR handle the same seven fields in the same order, strings
 * and ints placed exactly as declared. Adding or reordering a property therefore means changing
 * both.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Image(
        var url: String? = null,
        var contentDescription: String? = null,
        var height: Int = 0,
        var width: Int = 0,
        var resolution: String? = null,
        var src: String? = null,
        var key: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(contentDescription)
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeString(resolution)
        parcel.writeString(src)
        parcel.writeString(key)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            // Reads back in write order; the two readInt calls give height then width, and
            // swapping them would silently transpose the dimensions.
            override fun createFromParcel(parcel: Parcel): Image = Image(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
