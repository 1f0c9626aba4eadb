// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingReservation

class QueueingReservationHelper(val config: QueueingConfig) {

    /** A reservation is premium when the session owns an add-on covering its POI. */
    fun isPremium(reservation: QueueingReservation?, session: QueueingActiveSession?, addonMap: Map<String, QueueingAddOn>?): Boolean {
        if (reservation == null || session == null) return false
        return session.ownsAddonFor(reservation.poiId, addonMap.orEmpty())
    }
}
