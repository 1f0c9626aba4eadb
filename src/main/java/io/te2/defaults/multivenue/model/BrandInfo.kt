/*
 * Holds a brand's main info block plus a list of section blocks, each a title, images and
 * description, and flattens them into a Parcel and back. BrandInfo writes its own Info first, then
 * the section count, then each section. Its CREATOR reads in that same order by handing each block
 * to Info.CREATOR, so the write and read sides must change together.
 */
package io.te2.defaults.multivenue.model

import android.os.Parcel
import android.os.Parcelable
import com.renvodex.te2.core.model.Image

data class BrandInfo(val info: Info, val sections: List<Info>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        info.writeToParcel(dest, flags)
        // The count tells the reader how many Info records follow; an empty list writes 0 and no
        // records.
        dest.writeInt(sections.size)
        sections.forEach { it.writeToParcel(dest, flags) }
    }

    data class Info(var title: String? = null, var images: List<Image> = listOf(), var description: String? = null) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Fields go out as title, image count, each image, then description. createFromParcel
            // reads exactly this sequence, so reordering either side shifts every later read.
            dest.writeString(title)
            dest.writeInt(images.size)
            images.forEach { dest.writeParcelable(it, flags) }
            dest.writeString(description)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Info> {
                override fun createFromParcel(source: Parcel): Info {
                    val title = source.readString()
                    val imagesSize = source.readInt()
                    val list: MutableList<Image> = ArrayList(imagesSize)
                    for (i in 0 until imagesSize) {
                        // Uses this class's loader so the Image class can be found while
                        // unparcelling.
                        list += source.readParcelable<Image>(Info::class.java.classLoader)
                    }
                    val description = source.readString()
                    return Info(title, list, description)
                }

                override fun newArray(size: Int) = arrayOfNulls<Info>(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BrandInfo> {
            override fun createFromParcel(source: Parcel): BrandInfo {
                // Reads the main Info before the count, matching the write order in writeToParcel.
                val info = Info.CREATOR.createFromParcel(source)

                val sectionSize = source.readInt()

                val mutableList = mutableListOf<Info>()

                for (i in 0 until sectionSize) {
                    mutableList += Info.CREATOR.createFromParcel(source)
                }
                return BrandInfo(info, mutableList)
            }

            override fun newArray(size: Int): Array<BrandInfo?> = arrayOfNulls(size)
        }
    }
}
