/*
 * Plain data holder that pairs an entitlement name with a list of ids and a mutable count that
 * defaults to zero.
 */
package com.renvodex.te2.core.model

data class ActivateSessionModalDTO(
        val entitlementName: String,
        val entitlementsIds: List<String>,
        var count: Int = 0
)
