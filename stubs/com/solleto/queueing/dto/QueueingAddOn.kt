// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

/** An add-on the guest can buy; poiIds are the rides it applies to, dependencies the add-ons it needs. */
data class QueueingAddOn(
    val id: String,
    val name: String,
    val addonDescripion: String,
    val type: QueueingAddonType?,
    val price: Double,
    val stock: Int,
    val isCoreAddon: Boolean,
    val isDisabled: Boolean,
    val poiIds: List<String>,
    val dependencies: List<String>
)
