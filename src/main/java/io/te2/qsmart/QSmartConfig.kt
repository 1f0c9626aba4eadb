package io.te2.qsmart

import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * Settings of the queueing module, given to QSmartModule.init.
 */
class QSmartConfig(
    val baseModuleConfig: BaseModuleConfig,
    val authManager: AuthManager,
    val authToken: String?,
    val isMultiVenue: Boolean,
    val entitlementsBaseUrl: String,
    val isFastTrackEnabled: Boolean
) {
    /** Passes must be validated before joining a queue; set from the same setting. */
    val isFastTrackTicketValidation: Boolean
        get() = isFastTrackEnabled
}
