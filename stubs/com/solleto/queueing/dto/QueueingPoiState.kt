// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

enum class QueueingPoiState {
    OPEN, NEARLY_FULL, FULL, CLOSED, FULL_AND_CLOSED, CLOSED_INDEFINITELY, NOT_OPERATIONAL, UNKNOWN
}
