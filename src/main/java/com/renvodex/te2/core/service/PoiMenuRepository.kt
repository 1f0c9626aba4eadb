/*
 * Gives cached or freshly fetched menus for one venue, as a coroutine result or a Play services
 * Task. Preferences hold the last fetch time and venue id, and these decide whether to read the
 * cache or start a fetch. A fetch enqueues a worker and waits on its shared LiveData. A successful
 * event stores the cache, completes every waiting Task and records the fetch time. The object sets
 * up its preferences, client and cache once, when it is first accessed.
 */
package com.renvodex.te2.core.service

import android.content.SharedPreferences
import android.os.AsyncTask
import android.preference.PreferenceManager
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.caching.PoiMenuCache
import com.renvodex.te2.core.coroutine.await
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PoiMenuRepository {

    private const val FETCH_KEY_POI_MENU = "FETCH_KEY_POI_MENU"
    private const val FETCH_KEY_POI_MENU_VENUE = "FETCH_KEY_POI_MENU_VENUE"

    /**
     * Each fetch adds its source here. One successful event completes all of them and empties the
     * list, while a failure removes only its own source.
     */
    private val pendingPoiMenuSources = mutableListOf<TaskCompletionSource<List<ApiPoiMenu>>>()

    var sharedPreferences: SharedPreferences
    var client: PoiMenuRetrofitClient

    var poiMenuCache: PoiMenuCache

    init {
        val context = CoreModule.application
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val language = Locale.getDefault().toLanguageTag()
        client = PoiMenuRetrofitClient(
                CoreModule.baseModuleConfig,
                language
        )
        poiMenuCache = PoiMenuCache(context)
    }

    /**
     * The preference check runs on the IO dispatcher. A null result from either the fetch or the
     * cache becomes an empty list.
     */
    suspend fun getPoiMenusAsync(venueId: String, isCommerceEnabled: Boolean = true): List<ApiPoiMenu> {
        val data = if (needFetchPoiMenuDataAsync(venueId)) {
            fetchPoiMenu(venueId, isCommerceEnabled).await()
        } else {
            readPoiMenuCacheAsync()
        }

        return data ?: emptyList()
    }

    /**
     * Unlike the suspend variant, this reads preferences on the calling thread.
     */
    fun getPoiMenus(venueId: String, isCommerceEnabled: Boolean = true): Task<List<ApiPoiMenu>> {
        return if (needFetchPoiMenuData(venueId)) {
            fetchPoiMenu(venueId, isCommerceEnabled)
        } else {
            readPoiMenuCache()
        }
    }

    private fun fetchPoiMenu(
            venueId: String,
            isCommerceEnabled: Boolean = true
    ): Task<List<ApiPoiMenu>> {

        val source = TaskCompletionSource<List<ApiPoiMenu>>()
        pendingPoiMenuSources.add(source)

        PoiMenuWorker.enqueue(venueId, isCommerceEnabled, CoreModule.application)

        val poiMenuLiveData = PoiMenuWorker.poiMenuLiveData
        // The observer removes itself once its task is complete. Calling setResult a second
        // time on the same TaskCompletionSource would throw.
        poiMenuLiveData.observeForever(object : Observer<Event<List<ApiPoiMenu>?>> {
            override fun onChanged(poiMenuEvent: Event<List<ApiPoiMenu>?>) {
                // observeForever replays the LiveData's current value, which may be an event an
                // earlier fetch already consumed. That event is skipped, and the observer stays
                // attached until its own task completes.
                if (poiMenuEvent.hasBeenHandled) {
                    if (source.task.isComplete) poiMenuLiveData.removeObserver(this)
                    return
                }
                val menus = poiMenuEvent.contentIfNotHandled
                if (menus == null) {
                    // A null may come from an older, cancelled worker, so only this task fails.
                    source.trySetException(IllegalStateException("POI menus could not be fetched"))
                    pendingPoiMenuSources.remove(source)
                    poiMenuLiveData.removeObserver(this)
                }
                menus?.let {
                    storePoiMenuCache(it)

                    // Sources from other concurrent calls get the same list, and trySetResult
                    // leaves any already-completed source untouched.
                    pendingPoiMenuSources.forEach { pending -> pending.trySetResult(it) }
                    pendingPoiMenuSources.clear()
                    // The time and venue are saved only on success, so after a failure the next
                    // call fetches again.
                    saveFetchTimePoiMenu(System.currentTimeMillis(), venueId)

                    poiMenuLiveData.removeObserver(this)
                }
            }
        })

        return source.task
    }

    internal fun needFetchPoiMenuData(venueId: String): Boolean {
        val lastMs = getFetchTimePoiMenu()
        // The time defaults to 0 when nothing is saved, so the first call and any call after
        // clear() fetches. For example, data saved at T is refetched after T + 86,400,000 ms.
        // The cache holds one venue's menus, so another venue's are fetched.
        return lastMs + ONE_DAY_MILLIS < System.currentTimeMillis() ||
                sharedPreferences.getString(FETCH_KEY_POI_MENU_VENUE, null) != venueId
    }

    private suspend fun needFetchPoiMenuDataAsync(venueId: String): Boolean {
        return withContext(Dispatchers.IO) { needFetchPoiMenuData(venueId) }
    }

    private fun getFetchTimePoiMenu(): Long {
        return sharedPreferences.getLong(FETCH_KEY_POI_MENU, 0)
    }

    internal fun saveFetchTimePoiMenu(time: Long, venueId: String) {
        sharedPreferences.edit().putLong(FETCH_KEY_POI_MENU, time).putString(FETCH_KEY_POI_MENU_VENUE, venueId).apply()
    }

    private fun readPoiMenuCache(): Task<List<ApiPoiMenu>> {
        // If the cache task failed, reading task.result throws, so the returned task fails as
        // well.
        return poiMenuCache.getDataTask().continueWith { task ->
            task.result
        }
    }

    private suspend fun readPoiMenuCacheAsync(): List<ApiPoiMenu>? {
        return poiMenuCache.getData()
    }

    internal fun storePoiMenuCache(data: List<ApiPoiMenu>) {
        // This is fire-and-forget on the AsyncTask pool, so the method returns before the data is
        // written.
        executeInBackgroundThread(Runnable { poiMenuCache.storeData(data) })
    }

    private fun executeInBackgroundThread(r: Runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(r)
    }

    /**
     * Linear search by id that returns the first match. It gives null for a null or empty list or
     * when no id matches.
     */
    fun doesPoiContainMenu(poiId: String, poiMenus: List<ApiPoiMenu>?): ApiPoiMenu? {
        poiMenus?.forEach {
            if (it.id == poiId) {
                return it
            }
        }

        return null
    }

    fun clear() {
        // Only the time key is removed and the stored venue id stays. The zero default still
        // forces the next fetch.
        sharedPreferences.edit().remove(FETCH_KEY_POI_MENU).apply()
    }

    /**
     * This is initialised after the init block, so init must not call needFetchPoiMenuData.
     */
    private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
}
