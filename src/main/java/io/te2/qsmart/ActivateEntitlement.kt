/*
 * Asks the queueing service to activate a group's entitlements, and signals failure through
 * cancellation.
 */
package io.te2.qsmart

import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.solleto.queueing.QueueingERService
import kotlinx.coroutines.CancellationException

/**
 * Activates the entitlements of one group. A refused activation cancels only this entitlement's
 * coroutine, which activateVirtualQueueSessions counts as failed.
 */
internal suspend fun activateEntitlement(venueId: String, userAuthToken: String, entitlement: ActivateSessionModalDTO) {
    val activeSession = try {
        QueueingERService(QSmartModule.getQueueingConfig(venueId))
            .activateEntitlements(userAuthToken, entitlement.entitlementsIds)
    } catch (e: Exception) {
        // A thrown error is treated the same as a refusal.
        null
    }
    // A null session and a session that is not active and usable both count as not activated.
    if (activeSession?.isActiveAndUsable != true) {
        // A CancellationException ends this coroutine without being treated as a failure by its
        // parent scope.
        throw CancellationException("Entitlements ${entitlement.entitlementsIds} not activated")
    }
}
