/*
 * One suspend call activates a list of entitlements and reports the outcome as an
 * ActivateVirtualQueueStatus.
 */
package com.renvodex.te2.core

import com.renvodex.te2.core.model.ActivateSessionModalDTO

interface ActivateVirtualQueue {
    suspend fun activateVirtualQueue(entitlementsList: List<ActivateSessionModalDTO>): ActivateVirtualQueueStatus
}
