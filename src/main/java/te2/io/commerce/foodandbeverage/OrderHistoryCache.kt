/*
 * Keeps a list of order responses in a CacheManager under one fixed key in its own folder.
 * getDataTask, storeData and clearCache all act on that same entry.
 */
package te2.io.commerce.foodandbeverage

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager

import java.util.concurrent.TimeUnit

import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse

class OrderHistoryCache(context: Context) {
    private val ORDER_HISTORY_FOLDER = "orderHistoryCache"
    private val ORDER_HISTORY_DATA = "orderHistoryData"
    private val SEVEN_DAYS = TimeUnit.DAYS.toMillis(7)

    private val cacheConfiguration = CacheConfiguration(true, true)
    private val orderHistoryCacheManager: CacheManager<List<ApiCreateOrderResponse>>

    init {
        // The anonymous TypeToken subclass keeps the List element type at runtime, which erasure
        // would otherwise lose, so the CacheManager gets the full generic type.
        val orderHistoryDataType = object : TypeToken<List<ApiCreateOrderResponse>>() {}.type
        orderHistoryCacheManager = CacheManager(
            context,
            cacheConfiguration,
            ORDER_HISTORY_FOLDER,
            orderHistoryDataType
        )
    }

    @Synchronized
    fun getDataTask(): Task<List<ApiCreateOrderResponse>> {
        // Passes SEVEN_DAYS with the key: 7 × 86,400,000 = 604,800,000 ms. The result arrives
        // later as a Task, not as a direct return value.
        return orderHistoryCacheManager.retrieveAsyncTask(ORDER_HISTORY_DATA, SEVEN_DAYS)
    }

    fun storeData(data: List<ApiCreateOrderResponse>){
        orderHistoryCacheManager.store(ORDER_HISTORY_DATA, data)
    }

    fun clearCache(){
        orderHistoryCacheManager.removeCache(ORDER_HISTORY_DATA)
    }
}
