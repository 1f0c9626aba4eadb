/*
 * Holds an optional list of images and an optional single image, read from JSON through Moshi and
 * passed between components as a Parcelable. writeToParcel and createFromParcel mirror each other
 * field by field, and each field is led by a presence int.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Sticker(
        var images: List<Image>? = null,
        var image: Image? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val images = this.images
        if (images == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Layout example: two images and no single image give the ints 1 and 2, then two Image
            // payloads, then 0.
            parcel.writeInt(images.size)
            for (item in images) {
                item.writeToParcel(parcel, flags)
            }
        }
        val image = this.image
        if (image == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            image.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sticker> {
        override fun createFromParcel(parcel: Parcel): Sticker {
            val images: List<Image>? = if (parcel.readInt() == 0) {
                null
            } else {
                // A stored size of 0 rebuilds an empty list, which stays distinct from the null
                // written with flag 0.
                val size = parcel.readInt()
                val list = ArrayList<Image>(size)
                var i = 0
                while (i != size) {
                    list.add(Image.CREATOR.createFromParcel(parcel))
                    i++
                }
                list
            }
            val image = if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null
            return Sticker(images, image)
        }

        override fun newArray(size: Int): Array<Sticker?> {
            return arrayOfNulls(size)
        }
    }
}
