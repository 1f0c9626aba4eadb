// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

/** Today's opening hours and the site's locale and currency. */
data class QueueingSiteInfo(
    val dayInfo: QueueingDayInfo,
    val localeInfo: QueueingLocale
)
