/*
 * Makes Detail passable through an Android Parcel by writing its fields in a fixed order, which
 * CREATOR reads back in the same order.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

class Detail(
    var id: String?,
    var label: String?,
    var description: String?,
    var images: List<Image>?,
    val searchTermList: List<String>?
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.apply {
      writeString(id)
      writeString(label)
      writeString(description)
      // A 0 or 1 flag comes before the list so that null and empty stay distinct: null writes 0,
      // and an empty list writes 1 and then size 0.
      if (images == null) {
        writeInt(0)
      } else {
        writeInt(1)
        writeInt(images!!.size)
        images!!.forEach { it.writeToParcel(this, flags) }
      }
      writeStringList(searchTermList)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Detail> = object : Parcelable.Creator<Detail> {
      // Reads must follow the exact sequence of writeToParcel, or every later field is misread.
      override fun createFromParcel(parcel: Parcel): Detail = Detail(
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          if (parcel.readInt() == 0) {
            null
          } else {
            val size = parcel.readInt()
            val list = ArrayList<Image>(size)
            repeat(size) { list.add(Image.CREATOR.createFromParcel(parcel)) }
            list
          },
          parcel.createStringArrayList()
      )
      override fun newArray(size: Int): Array<Detail?> = arrayOfNulls(size)
    }
  }
}
