// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

data class QueueingDayInfo(
    val date: String,
    val openTimeISO8601: String,
    val closingTimeISO8601: String,
    val timeZoneOffset: Int
)
