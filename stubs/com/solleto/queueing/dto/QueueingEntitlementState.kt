// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

enum class QueueingEntitlementState {
    INACTIVE, USABLE, USED, COMPLETED, EXPIRED, DISMISSED, ERROR, DISABLED, UNKNOWN
}
