/*
 * Wraps a CacheManager for one venue's screen flow, using the customer cache's folder and
 * seven-day age limit; each instance is tied to the venue given at construction.
 */
package te2.io.userpreferences.screen_flow

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import te2.io.userpreferences.ScreenFlowCustomerCache
import te2.io.userpreferences.models.ScreenFlow

/**
 * Keeps one venue's screen flow on disk; UserPreferencesRepository decides when it is refetched.
 */
class ScreenFlowVenueCache(context: Context, venueId: String) {

    /**
     * For venue V1 the key is screen_flow_venue_V1, kept apart from the customer key
     * screen_flow_customer.
     */
    private val key = "screen_flow_venue_$venueId"

    private val cacheManager: CacheManager<ScreenFlow> = CacheManager(
            context,
            CacheConfiguration(true, true),
            ScreenFlowCustomerCache.SCREEN_FLOW_FOLDER,
            object : TypeToken<ScreenFlow>() {}.type
    )

    suspend fun getData(): ScreenFlow? = cacheManager.retrieve(key, ScreenFlowCustomerCache.SEVEN_DAYS)

    fun storeData(data: ScreenFlow) {
        cacheManager.store(key, data)
    }

    fun clearCache() {
        // Removes only this venue's entry.
        cacheManager.removeCache(key)
    }
}
