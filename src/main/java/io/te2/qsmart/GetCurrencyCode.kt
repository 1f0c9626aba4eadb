/*
 * Reads the currency from the current venue's site locale info on the IO dispatcher; unlike the
 * other fetchers here, exceptions reach the caller.
 */
package io.te2.qsmart

import com.solleto.queueing.QueueingGuestService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchCurrencyCode(): String = withContext(Dispatchers.IO) {
    val queueingGuestService = QueueingGuestService(QSmartModule.getQueueingConfig(QSmartModule.venueId))

    queueingGuestService.getSiteInfo().localeInfo.currency
}
