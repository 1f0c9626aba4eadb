/*
 * Lists the entitlement statuses; moving a constant changes its ordinal and so the order of the
 * passes.
 */
package io.te2.qsmart.model

/**
 * Status of a fast-track entitlement. Passes are sorted by this order.
 */
enum class EntitlementType {
    ACTIVE, REDEEMED, EXPIRED, INACTIVE, UNKNOWN, DISMISSED, HIDDEN
}
