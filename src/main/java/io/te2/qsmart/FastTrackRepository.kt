/*
 * Fetches fast-track entitlements and user tags from remote clients on the IO dispatcher. When a
 * request does not succeed, it falls back to a per-venue cache. Successful non-null bodies are
 * written to the cache, so the cache holds the last good response for the current venue. The cache
 * is created on the first fetch and replaced by onVenueChanged. refreshFastTrackPasses fetches
 * again and then signals observers through a LiveData event.
 */
package io.te2.qsmart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.auth.AuthTokenServiceInterceptor
import com.renvodex.te2.core.livedata.Event
import io.te2.qsmart.model.EntitlementsList
import io.te2.qsmart.model.UserTagsResponse
import io.te2.qsmart.remote.UserTagsRetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FastTrackRepository {

    var client: EntitlementsClient = EntitlementsClient(QSmartModule.moduleConfig?.entitlementsBaseUrl
            ?: "", QSmartModule.authManager)

    /**
     * lazy runs the block only once. If moduleConfig is null at that moment, the client stays null
     * and every getUserTags call reads from the cache.
     */
    private val clientUserTags by lazy {
        QSmartModule.moduleConfig?.let { config ->
            UserTagsRetrofitClient(config.baseModuleConfig.baseUrl, AuthTokenServiceInterceptor(config.baseModuleConfig.username, config.baseModuleConfig.password))
        }
    }

    var isBrandLevelPlugin: Boolean = true

    private val refreshFastTrackPluginViewMutableLiveData: MutableLiveData<Event<Unit>> = MutableLiveData()
    val refreshFastTrackPluginViewLiveData: LiveData<Event<Unit>> = refreshFastTrackPluginViewMutableLiveData

    fun onVenueChanged() {
        initCache()
    }

    private lateinit var fastTrackCache: FastTrackCache

    private fun initCache() {
        fastTrackCache = FastTrackCache(QSmartModule.application, QSmartModule.venueId)
    }

    suspend fun getEntitlementsForAccount(): EntitlementsList? = withContext(Dispatchers.IO) {
        val response = client.getEntitlementsForAccount(QSmartModule.venueId)
        if(!::fastTrackCache.isInitialized){
            initCache()
        }
        if (response.isSuccessful) {
            // Result returned from backend
            val fastTrackEntitlementList = response.body()
            // A null body returns null without touching the cache, while a non-null list is stored
            // before it is returned.
            return@withContext (fastTrackEntitlementList ?: return@withContext null).also { fastTrackCache.storeData(it) }
        } else {
            // Falling back to cached data since the backend request was not successful
            return@withContext fastTrackCache.getData()
        }
    }

    suspend fun refreshFastTrackPasses() {
        getEntitlementsForAccount()
        // postValue is used because this suspend function may run off the main thread. The event
        // is posted whether or not the fetch succeeded.
        refreshFastTrackPluginViewMutableLiveData.postValue(Event(Unit))
    }

    suspend fun getUserTags(userID: String?) = withContext(Dispatchers.IO) {
        if (userID == null) return@withContext null
        if(!::fastTrackCache.isInitialized){
            initCache()
        }
        val response = clientUserTags?.getUserTags(userID)

        if(response != null && response.isSuccessful) {
            val res = response.body()
            res?.let { fastTrackCache.storeUserTagsData(it) }
            response.body()
        } else {
            fastTrackCache.getUserTagsData()
        }
    }

}
