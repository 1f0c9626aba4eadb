package com.renvodex.te2.core

import com.renvodex.te2.core.model.ActivateSessionModalDTO

/**
 * Activates the virtual queue sessions of the given entitlements.
 */
interface ActivateVirtualQueue {
    suspend fun activateVirtualQueue(entitlementsList: List<ActivateSessionModalDTO>): ActivateVirtualQueueStatus
}
