/*
 * AppLink extends Link with a mutable url and can be passed through a Parcel. writeToParcel writes
 * url, id, name and description as four strings. CREATOR passes them back to the constructor by
 * position, so the write order and the read order must change together.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable

open class AppLink(
        var url: String?,
        override val id: String? = null,
        override val name: String? = null,
        override val description: String? = null) : Link(id, name, description), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.url)
        dest.writeString(this.id)
        dest.writeString(this.name)
        dest.writeString(this.description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppLink> = object : Parcelable.Creator<AppLink> {
            override fun createFromParcel(source: Parcel): AppLink {
                // Arguments follow the write order: url, id, name, description.
                return AppLink(source.readString(), source.readString(), source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<AppLink?> {
                return arrayOfNulls(size)
            }
        }
    }
}
