// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

/** The guest's activated queueing session; addonIds are the add-ons it owns. */
data class QueueingActiveSession(
    val sessionId: String,
    val guestCount: Int,
    val isActiveAndUsable: Boolean,
    val addonIds: List<String>
) {
    /** The type shown for this session: that of its core add-on, else of its first owned add-on. */
    fun getActiveSessionDisplayType(addonMap: Map<String, QueueingAddOn>): QueueingAddonType? {
        val owned = addonIds.mapNotNull { addonMap[it] }
        return (owned.firstOrNull { it.isCoreAddon } ?: owned.firstOrNull())?.type
    }
}
