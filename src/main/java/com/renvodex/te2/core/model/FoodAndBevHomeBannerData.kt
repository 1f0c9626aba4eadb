/*
 * Bundles a nullable order id, two nullable status flags and a menu name with value equality.
 */
package com.renvodex.te2.core.model

data class FoodAndBevHomeBannerData constructor(
    val orderId: String?,
    val isPending: Boolean?,
    val isReadyForPickup: Boolean?,
    val poiMenuName: String?
)
