package io.te2.qsmart

import com.renvodex.te2.core.ActivateVirtualQueueStatus
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.PartialActivation
import com.renvodex.te2.core.SuccessfulActivation
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll

/**
 * Pass a list of [ActivateSessionModalDTO] and asynchronously iterate through and try to activate
 * each entitlement, then join them and return a status
 *
 * @param entitlementsList [List] List of [ActivateSessionModalDTO]
 * @param venueId [String] Venue ID
 * @param userAuthToken [String] User auth token
 */
internal suspend fun activateVirtualQueueSessions(
    entitlementsList: List<ActivateSessionModalDTO>,
    venueId: String,
    userAuthToken: String
): ActivateVirtualQueueStatus = coroutineScope {
    // Every entitlement is activated concurrently. joinAll waits for all of them, and an
    // entitlement counts as failed only if its deferred ended cancelled.
    return@coroutineScope entitlementsList.map { entitlement ->
        async { activateEntitlement(venueId, userAuthToken, entitlement) }
    }.also { listOfDeferred ->
        listOfDeferred.joinAll()
    }.filter { deferred ->
        deferred.isCancelled
    }.let { canceledList: List<Deferred<*>> ->
        when {
            // When every entitlement was cancelled, nothing was activated, so the
            // result is FailedActivation rather than partial.
            canceledList.isNotEmpty() && canceledList.size == entitlementsList.size -> FailedActivation
            // When only some entitlements were cancelled, the result is PartialActivation. For
            // example, 1 of 3 cancelled returns PartialActivation.
            canceledList.isNotEmpty() -> PartialActivation
            else -> SuccessfulActivation
        }
    }
}
