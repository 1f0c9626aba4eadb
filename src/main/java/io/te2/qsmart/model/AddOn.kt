/*
 * Turns queueing add-ons into management rows: toAddOns picks each row's button type and count
 * range. The row keeps the guest's count in a mutable field, and the price helpers format the unit
 * price and the total price. AddOn is Parcelable, so a row can travel in a Bundle with its picked
 * count included.
 */
package io.te2.qsmart.model

import android.os.Parcel
import android.os.Parcelable
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingGuestEventInfo
import io.te2.qsmart.QSmartModule

enum class AddOnType {
    RIDE_NOW, BUY_NOW, UPGRADE, SOLD_OUT
}

/**
 * An add-on row of the virtual queue management: its price, the count the guest picked and its
 * button type.
 */
data class AddOn(
    val id: String,
    val name: String,
    val description: String,
    val price: Double,
    val minCount: Int,
    val maxCount: Int,
    val increment: Int,
    val type: AddOnType,
    val isCoreAddon: Boolean
) : Parcelable {

    /**
     * Declared in the body, not the constructor, so equals, hashCode and copy ignore it, and a
     * copy starts again at minCount.
     */
    var currentCount: Int = minCount

    /**
     * The field order here must match createFromParcel exactly; currentCount is written last and
     * set after the object is constructed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeDouble(price)
        parcel.writeInt(minCount)
        parcel.writeInt(maxCount)
        parcel.writeInt(increment)
        parcel.writeString(type.name)
        parcel.writeInt(if (isCoreAddon) 1 else 0)
        parcel.writeInt(currentCount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AddOn> {
        override fun createFromParcel(parcel: Parcel): AddOn =
            AddOn(
                parcel.readString().orEmpty(),
                parcel.readString().orEmpty(),
                parcel.readString().orEmpty(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                AddOnType.valueOf(parcel.readString().orEmpty()),
                parcel.readInt() == 1
            ).apply { currentCount = parcel.readInt() }

        override fun newArray(size: Int): Array<AddOn?> = arrayOfNulls(size)
    }
}

fun AddOn.getSingleItemPriceWithCurrency(currencyCode: String): String =
    QSmartModule.getPriceWithCurrency(currencyCode, price)

/**
 * The total is the unit price times the picked count, for example 12.5 at a count of 3 gives 37.5
 * before formatting.
 */
fun AddOn.getTotalPriceWithCurrency(currencyCode: String): String =
    QSmartModule.getPriceWithCurrency(currencyCode, price * currentCount)

/**
 * The rows for the given add-ons at their listed prices: sold out when out of stock, an upgrade
 * when the guest's session already holds the add-on, ride now when it does not, buy now without
 * event info.
 */
fun toAddOns(queueingAddOns: List<QueueingAddOn>, guestEventInfo: QueueingGuestEventInfo?): List<AddOn> =
    queueingAddOns.map {
        // Sold-out rows get a min, max and increment of 0, so their count starts at 0.
        if (it.stock == 0) {
            AddOn(it.id, it.name, it.addonDescripion, it.price, 0, 0, 0, AddOnType.SOLD_OUT, it.isCoreAddon)
        } else {
            // Checked in order, so missing event info gives BUY_NOW before any map lookup is made.
            val addonType = when {
                guestEventInfo == null -> AddOnType.BUY_NOW
                guestEventInfo.addOnMap[it.id] == null -> AddOnType.RIDE_NOW
                else -> AddOnType.UPGRADE
            }
            // Available rows start at a count of 1, step by 1 and have no practical upper limit.
            AddOn(it.id, it.name, it.addonDescripion, it.price, 1, Integer.MAX_VALUE, 1, addonType, it.isCoreAddon)
        }
    }
