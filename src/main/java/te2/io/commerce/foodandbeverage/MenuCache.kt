/*
 * Stores and reads one menu's details through CacheManager under a single key in the menu_cache
 * folder; getData suspends and may return null.
 */
package te2.io.commerce.foodandbeverage

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import java.util.concurrent.TimeUnit
import te2.io.commerce.foodandbeverage.rest.ApiMenuDetails

/**
 * Keeps one menu of one place of one venue on disk; CommerceRepository decides when it is
 * refetched.
 */
class MenuCache(context: Context, venueId: String, placeId: String, menuId: String) {

    /**
     * For example, venue v, place p and menu m give the key v_p_m, so each combination gets its
     * own entry.
     */
    private val menuKey = "${venueId}_${placeId}_$menuId"

    private val cacheManager: CacheManager<ApiMenuDetails> = CacheManager(
            context,
            CacheConfiguration(true, true),
            MENU_FOLDER,
            object : TypeToken<ApiMenuDetails>() {}.type
    )

    suspend fun getData(): ApiMenuDetails? = cacheManager.retrieve(menuKey, SEVEN_DAYS)

    fun storeData(data: ApiMenuDetails) {
        cacheManager.store(menuKey, data)
    }

    companion object {
        private const val MENU_FOLDER = "menu_cache"
        /**
         * Seven days is 604,800,000 ms, passed with every retrieve.
         */
        private val SEVEN_DAYS = TimeUnit.DAYS.toMillis(7)
    }
}
