// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingPoi

/** JSON shapes of the list answers: {"pois": [...]} and {"addons": [...]}. */
internal class PoiList(val pois: List<QueueingPoi>?)
internal class AddOnList(val addons: List<QueueingAddOn>?)

/** True when the session owns an add-on (from [addons]) that covers the POI [poiId]. */
internal fun QueueingActiveSession.ownsAddonFor(poiId: String, addons: Map<String, QueueingAddOn>): Boolean =
    addonIds.any { addons[it]?.poiIds?.contains(poiId) == true }
