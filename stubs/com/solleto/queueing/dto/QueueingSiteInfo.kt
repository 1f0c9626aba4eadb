// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

data class QueueingSiteInfo(
    val siteId: String,
    val name: String,
    val dayInfo: QueueingDayInfo,
    val localeInfo: QueueingLocale
)
