/*
 * Wraps a CacheManager for the customer screen flow under one fixed key, in a folder that
 * ScreenFlowVenueCache also uses, so the two caches differ only by key.
 */
package te2.io.userpreferences

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import java.util.concurrent.TimeUnit
import te2.io.userpreferences.models.ScreenFlow

/**
 * Keeps the customer's (brand level) screen flow on disk; UserPreferencesRepository decides when it is
 * refetched.
 */
class ScreenFlowCustomerCache(context: Context) {

    /**
     * The TypeToken tells the manager to read entries back as ScreenFlow.
     */
    private val cacheManager: CacheManager<ScreenFlow> = CacheManager(
            context,
            CacheConfiguration(true, true),
            SCREEN_FLOW_FOLDER,
            object : TypeToken<ScreenFlow>() {}.type
    )

    suspend fun getData(): ScreenFlow? = cacheManager.retrieve(SCREEN_FLOW_CUSTOMER_DATA, SEVEN_DAYS)

    fun storeData(data: ScreenFlow) {
        cacheManager.store(SCREEN_FLOW_CUSTOMER_DATA, data)
    }

    fun clearCache() {
        cacheManager.removeCache(SCREEN_FLOW_CUSTOMER_DATA)
    }

    companion object {
        /**
         * Internal so the venue cache writes into this same folder.
         */
        internal const val SCREEN_FLOW_FOLDER = "screen_flow_cache"
        private const val SCREEN_FLOW_CUSTOMER_DATA = "screen_flow_customer"
        /**
         * 7 days is 604,800,000 ms, the age limit both caches pass to retrieve.
         */
        internal val SEVEN_DAYS = TimeUnit.DAYS.toMillis(7)
    }
}
