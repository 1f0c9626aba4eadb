/*
 * Names the four ways an order's drop-off zone can be asked for, as singleton objects of one
 * sealed class, and bundles the billing form's answers (room number, pickup zone, entry prompt)
 * with the way that was used.
 */
package te2.io.commerce.foodandbeverage.model

import te2.io.commerce.foodandbeverage.rest.PickupZones

/**
 * How an order's drop-off zone is asked for, from the place's pickup zones.
 */
sealed class DropOffZonesConfigurationType

object NoDropOffZones : DropOffZonesConfigurationType()
object SingleDropOffZoneNoLocationRequired : DropOffZonesConfigurationType()
object SingleDropOffZoneWithLocationRequired : DropOffZonesConfigurationType()
object MultipleDropOffZones : DropOffZonesConfigurationType()

/**
 * What the billing form collected about where the order goes.
 */
class DropOffZoneDataWrapper(
    val roomNumber: String,
    val pickupZone: PickupZones?,
    val entryPrompt: String,
    val configurationType: DropOffZonesConfigurationType
)
