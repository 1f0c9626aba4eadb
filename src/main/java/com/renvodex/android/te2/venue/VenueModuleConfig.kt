/*
 * cacheConfiguration is read from baseSettings on every access rather than stored, so it always
 * follows baseSettings.
 */
package com.renvodex.android.te2.venue

import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * The venue module's settings: the app server's settings and its cache configuration.
 */
class VenueModuleConfig(val baseSettings: BaseModuleConfig) {
    val cacheConfiguration: CacheConfiguration
        get() = baseSettings.cacheConfiguration
}
