/*
 * Holds the maps module's settings, services and caches in one mutable object. Assigning
 * baseSettings rebuilds mapsModuleCache from this config, while mapsModuleCache2 is built once
 * from the constructor's base config and is never rebuilt. mapDataManager and mapSession are
 * lateinit, so they must be assigned before anything reads them.
 */
package com.renvodex.android.te2.maps.dataprovider

import com.renvodex.android.te2.maps.MapsModuleAnalytics
import com.renvodex.android.te2.maps.sdk.MapDataManager
import com.renvodex.android.te2.maps.sdk.MapSessionImpl
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.network.BaseModuleConfig

class MapsModuleConfig(
    baseModuleConfig: BaseModuleConfig,
    var moduleAnalytics: MapsModuleAnalytics,
    var mapsModuleInteractor: MapsModuleInteractor,
    var appGenieEnabled: Boolean = false,
    var fastPassEnabled: Boolean = false,
    var tappedInVenueId: String,
    var tappedInVenueMapVersion: Int = 0,
    var venueMapIdAndMapVersionMap: Map<String, Pair<String, Int>>,
    val authManager: AuthManager,
    val authToken: String?,
    val isVQFastTrackEnabled: Boolean
) {
    var baseSettings: BaseModuleConfig = baseModuleConfig
        set(value) {
            field = value
            mapsModuleCache = MapsModuleCache(this)
        }
    internal lateinit var mapDataManager: MapDataManager
    lateinit var mapSession: MapSessionImpl

    /**
     * MapsModuleCache gets this while the constructor is still running; initializers run in
     * declaration order, so mapsModuleCache2 is still unset at that moment.
     */
    var mapsModuleCache: MapsModuleCache = MapsModuleCache(this)
    var mapsModuleCache2: MapsModuleCache2 =
        MapsModuleCache2(baseModuleConfig.application, baseModuleConfig.cacheConfiguration)

    /**
     * The getter has no condition, so every read returns true.
     */
    val isCacheData: Boolean
        get() = true
}
