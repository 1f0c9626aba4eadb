/*
 * Action pairs a module name with an optional string map of options and exposes the options'
 * "appNav" entry as appNav. It can be serialized to JSON through Moshi and passed through a
 * Parcel. writeToParcel writes the module, then a presence flag for options, then the entry count
 * and each key/value pair. CREATOR reads these back in the same order into an insertion-ordered
 * map.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import java.util.LinkedHashMap

@JsonClass(generateAdapter = true)
data class Action(
        var module: String? = null,
        var options: MutableMap<String, String>? = null
) : Parcelable {

    val appNav: String?
        get() = options?.get(APP_NAV_KEY)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.module)
        // The 0/1 flag lets the reader tell a null map from an empty one, and createFromParcel
        // must read fields in exactly this order.
        if (this.options == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(options!!.size)
            for ((key, value) in options!!) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }
    }

    companion object {
        const val APP_NAV_KEY = "appNav"
        @JvmField
        val CREATOR: Parcelable.Creator<Action> = object : Parcelable.Creator<Action> {
            override fun createFromParcel(source: Parcel): Action {
                val module = source.readString()
                var options: MutableMap<String, String>? = null
                if (source.readInt() != 0) {
                    val size = source.readInt()
                    val map = LinkedHashMap<String?, String?>(size)
                    for (i in 0 until size) {
                        map[source.readString()] = source.readString()
                    }
                    // readString returns nullable strings, so the map is built with nullable types
                    // and then cast to the declared non-null type.
                    @Suppress("UNCHECKED_CAST")
                    options = map as MutableMap<String, String>
                }
                return Action(module, options)
            }

            override fun newArray(size: Int): Array<Action?> {
                return arrayOfNulls(size)
            }
        }
    }
}
