/*
 * Carries the application, cache settings, credentials and venue data that a network module is
 * configured with, plus three mutable venue flags.
 */
package com.renvodex.te2.core.network

import android.app.Application
import com.renvodex.te2.core.caching.CacheConfiguration
import okhttp3.Interceptor

class BaseModuleConfig(
        val application: Application,
        val cacheConfiguration: CacheConfiguration,
        val appId: String = "",
        val baseUrl: String = "",
        val customerId: String = "",
        val appUserId: String? = null,
        val username: String = "",
        val password: String = "",
        val contentVersion: String? = null,
        var venueId: String = "",
        val appVersionName: String? = null,
        val venueIdList: List<String> = emptyList()
) {
    /**
     * Built once at construction from the constructor credentials, so later changes to the mutable
     * fields below never reach it.
     */
    val interceptor: Interceptor = BasicAuthenticationInterceptor(appUserId, username, password, appId, contentVersion)
    var isSkiResort: Boolean = false
    var themePark: Boolean = false
    var eventDayLimit: Int = 0
}
