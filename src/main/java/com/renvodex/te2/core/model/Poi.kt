/*
 * Main POI model. Moshi builds it from JSON, and it travels as a Parcelable by writing each
 * property with writeValue in a fixed order and reading the values back in that same order. menus
 * sits outside the constructor, so it is written last and set after construction on read. The
 * extension functions turn the status strings and wait time into typed checks.
 */
package com.renvodex.te2.core.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * A point of interest of a venue: a ride, a restaurant, a shop, a show...
 */
@JsonClass(generateAdapter = true)
data class Poi(
        val id: String,
        var name: String? = null,
        var type: String? = null,
        var markerIcon: Icon? = null,
        var image: Image? = null,
        var description: String? = null,
        var label: String? = null,
        var subtitle: String? = null,
        var status: Status? = null,
        var externalLink: ExternalLink? = null,
        var idMap: Map<*, *>? = null,
        var beacons: List<BeaconInfo> = listOf(),
        var technologies: List<LocationTechnology> = listOf(),
        var images: List<Image> = listOf(),
        var thumbnailImages: List<Image> = listOf(),
        var action: Action? = null,
        var products: List<Product> = listOf(),
        var associatedPois: List<String> = listOf(),
        var details: List<Detail> = listOf(),
        var tags: MutableList<Tag> = mutableListOf(),
        var position: Position? = null,
        var location: Location? = null,
        var menuUrl: String? = null,
        var layoutType: String? = null,
        var sticker: Sticker? = null,
        var operationalStatus: String? = null
) : Parcelable {

    var menus: List<Menu>? = null

    /** Where the POI is on the earth; 0 when it has no location. */
    val latitude: Double
        get() = location?.lat ?: 0.0
    val longitude: Double
        get() = location?.lon ?: 0.0

    /**
     * The operational states the server reports; [string] is the text shown for the state.
     */
    enum class OperationalStatus(val string: String) {
        OPEN("Open"),
        CLOSED("Closed"),
        DOWN("Down"),
        NONE("")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This list order is the contract with createFromParcel: the 26 constructor values in
        // declaration order, then menus. Every element must be a type Parcel.writeValue accepts,
        // or writing throws.
        listOf(id, name, type, markerIcon, image, description, label, subtitle, status, externalLink, idMap,
                beacons, technologies, images, thumbnailImages, action, products, associatedPois, details, tags,
                position, location, menuUrl, layoutType, sticker, operationalStatus, menus)
                .forEach { parcel.writeValue(it) }
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Unknown or missing states give NONE.
         */
        @JvmStatic
        fun getOperationalStatusEnum(operationalStatus: String?): OperationalStatus =
                OperationalStatus.values().firstOrNull { it != OperationalStatus.NONE && it.name.equals(operationalStatus, ignoreCase = true) }
                        ?: OperationalStatus.NONE

        @JvmField
        val CREATOR: Parcelable.Creator<Poi> = object : Parcelable.Creator<Poi> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Poi {
                // Uses this class's loader so readValue can rebuild the app's nested Serializable
                // and Parcelable types.
                val loader = Poi::class.java.classLoader
                // Unchecked cast: a write-order mismatch surfaces as a ClassCastException while
                // the Poi is being built.
                fun <T> read(): T = parcel.readValue(loader) as T
                // 26 reads fill the constructor positionally; menus, the 27th value, is read last
                // in apply to mirror the write.
                return Poi(read(), read(), read(), read(), read(), read(), read(), read(), read(), read(), read(),
                        read(), read(), read(), read(), read(), read(), read(), read(), read(),
                        read(), read(), read(), read(), read(), read()).apply { menus = read() }
            }

            override fun newArray(size: Int): Array<Poi?> = arrayOfNulls(size)
        }
    }
}

fun Poi.operationalStatusEnum(): Poi.OperationalStatus = Poi.getOperationalStatusEnum(operationalStatus)

/**
 * True when the server gave a wait time for this point of interest.
 */
fun Poi.hasWaitTime(): Boolean = (status?.waitTime ?: -1) >= 0
