/*
 * Wraps a CompleteEvent as a home row whose equality needs both the base HomeItem fields and the
 * event to match, with the hash combining both in the same way.
 */
package io.te2.refapp.home

import com.renvodex.android.te2.events.events2.CompleteEvent

class HomeEventItem(val event: CompleteEvent) : HomeItem() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeEventItem) return false
        if (!super.equals(other)) return false

        if (event != other.event) return false

        return true
    }

    override fun hashCode(): Int {
        var classHash : Int = super.hashCode()

        return 31 * classHash + event.hashCode()
    }
}
