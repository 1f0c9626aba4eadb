/*
 * Holds the settings the POI module is started with: sign-in state and feature switches.
 */
package io.te2.poi

import com.renvodex.te2.core.network.BaseModuleConfig

class PoiModuleConfig(
        val baseModuleConfig: BaseModuleConfig,
        val isUserSignedIn: Boolean,
        val isFastTrackEnabled: Boolean,
        val isRideWaitTimesEnabled: Boolean
)
