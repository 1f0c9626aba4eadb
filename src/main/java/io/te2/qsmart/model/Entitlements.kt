/*
 * Turns an entitlement's raw status string into an EntitlementType, and uses that type to decide
 * whether an entitlement was redeemed today.
 */
package io.te2.qsmart.model

import io.te2.qsmart.utils.DateUtils

fun Entitlements.wasRedeemedToday(): Boolean = getEntitlementStatus(status) == EntitlementType.REDEEMED && !usages.isNullOrEmpty() && DateUtils.isToday(lastUsed)

/**
 * Matching is exact against each constant's toString(), so any other status, including a different
 * case, falls back to ACTIVE.
 */
fun getEntitlementStatus(status: String): EntitlementType = when (status) {
    EntitlementType.REDEEMED.toString()   -> EntitlementType.REDEEMED
    EntitlementType.EXPIRED.toString()    -> EntitlementType.EXPIRED
    EntitlementType.INACTIVE.toString()   -> EntitlementType.INACTIVE
    EntitlementType.UNKNOWN.toString()    -> EntitlementType.UNKNOWN
    EntitlementType.DISMISSED.toString()  -> EntitlementType.DISMISSED
    EntitlementType.HIDDEN.toString()     -> EntitlementType.HIDDEN
    else                                  -> EntitlementType.ACTIVE
}
