/*
 * Sends device information to a remote service through a Retrofit-based device web service, built
 * from the module config with basic-authentication credentials. It also exposes default cache
 * lifetimes for each content key. The web service is created lazily on the first
 * putDeviceInformation call, so the config values are read at that point.
 */
package io.te2.defaults.modules

import com.renvodex.te2.core.api.device.DeviceInformation
import com.renvodex.te2.core.api.device.DeviceRetrofitWebService
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.network.BasicAuthenticationInterceptor

class WebServiceManager constructor(
    private val config: BaseModuleConfig
) {


    /**
     * Builds a new interceptor from the config on each read; here it is read once, when
     * deviceWebService is first created.
     */
    private val interceptor: BasicAuthenticationInterceptor
        get() {
            return BasicAuthenticationInterceptor(
                config.appUserId,
                config.username,
                config.password,
                config.appId,
                config.contentVersion
            )
        }

    /**
     * Created on first use and then reused for every later call.
     */
    private val deviceWebService by lazy {
        DeviceRetrofitWebService(
            config.baseUrl,
            interceptor
        )
    }

    suspend fun putDeviceInformation(deviceInfo: DeviceInformation) {
        // No exception is caught here, so any failure from the web service call reaches the
        // caller.
        deviceWebService.putDeviceInformation(deviceInfo)
    }

    companion object {

        private const val VENUE = "venue"

        private const val EVENTS = "events"

        private const val MAP_CATEGORIES = "map_categories"

        private const val MAP_POIS = "map_pois"

        private const val MAP_MENUS = "map_menus"

        private const val INFO_MODULES = "info_modules"

        private const val INFO_LINKS = "info_links"

        /**
         * Returns a new mutable map on each read, so a caller can change its copy without
         * affecting others; every key maps to one hour, 3,600,000 ms.
         */
        val defaultTtls: Map<String, Long>
            get() {
                val map = HashMap<String, Long>()
                map[MAP_CATEGORIES] = hours(1L)
                map[MAP_POIS] = hours(1L)
                map[MAP_MENUS] = hours(1L)
                map[INFO_MODULES] = hours(1L)
                map[INFO_LINKS] = hours(1L)
                map[EVENTS] = hours(1L)
                map[VENUE] = hours(1L)
                return map
            }

        /**
         * Converts minutes to milliseconds, e.g. minutes(2) = 2 * 60 * 1000 = 120,000.
         */
        private fun minutes(num: Long): Long {
            return num * 60L * 1000L
        }

        /**
         * Converts hours to milliseconds, e.g. hours(1) = minutes(60) * 1 = 3,600,000.
         */
        private fun hours(num: Long): Long {
            return minutes(60L) * num
        }
    }

}
