/*
 * Serves map data for the current venue and keeps that venue id in step across the config, the
 * maps cache and the download manager. Categories and POIs are looked up in a per-venue in-memory
 * snapshot with a TTL, then in the persistent cache, and are downloaded only when neither holds
 * positioned data. It also fetches map images, walking paths and walking times, and forwards
 * queueing calls to an optional app bridge, falling back to null, false, an empty list or a
 * failure value. Location events update the shared currentPosition and reach every registered
 * listener under the list's lock. Many methods unwrap currentVenueId with !!, so a venue must be
 * set before they are called.
 */
package com.renvodex.android.te2.maps.dataprovider

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.AsyncTask.THREAD_POOL_EXECUTOR
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingEntitlement
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleRepository
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.poi.CategoriesPoisPair
import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import com.renvodex.android.te2.maps.sdk.MapDataManager
import com.renvodex.android.te2.maps.sdk.MapDecision
import com.renvodex.android.te2.maps.sdk.MapSessionImpl
import com.renvodex.android.te2.maps.sdk.exception.CannotReachDestinationException
import com.renvodex.android.te2.maps.view.MapUrls
import com.renvodex.android.te2.maps.view.TrailMap
import com.renvodex.te2.core.ActivateVirtualQueueStatus
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.caching.CacheUtils.extractTtl
import com.renvodex.te2.core.coroutine.awaitNonNull
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Menu
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Venue
import io.te2.poi.LocationUpdateListener
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class MapsDataProvider(private val config: MapsModuleConfig) {
    private val context: Context = config.baseSettings.application
    /**
     * Read by networkAccessChanged to spot an off-to-on transition. It starts as true, so the
     * first "on" call does not count as a reconnect.
     */
    private var isNetworkOn = true
    private val downloadManager: MapsDownloadManager = MapsDownloadManager(config)
    private val mapsModuleCache = config.mapsModuleCache
    /**
     * The setter ignores null and unchanged ids. A new id is pushed to the config, the cache and
     * the download manager, and the map session is swapped for the one mapDataManager returns for
     * that venue.
     */
    var currentVenueId: String? = config.baseSettings.venueId
        set(value) {
            if (value != null && value != field) {
                field = value
                config.baseSettings.venueId = value
                mapsModuleCache.venueId = value
                downloadManager.venueId = value
                setMapSession(mapDataManager.getMapSession(value))
            }
        }
    /**
     * The list is synchronized, but every iteration below still locks on it explicitly, because a
     * synchronizedList does not guard iteration by itself.
     */
    internal val listeners: MutableList<LocationUpdateListener> = Collections.synchronizedList(ArrayList())
    private val mapsModuleInteractor = config.mapsModuleInteractor
    private val mapDataManager = config.mapDataManager
    /**
     * Each entry maps a venue id to its list and the System.currentTimeMillis() at which it was
     * stored; poisInstance below uses the same shape.
     */
    private val categoriesInstance: HashMap<String, Pair<List<Category>?, Long>> = HashMap()
    private val poisInstance: HashMap<String, Pair<List<Poi>?, Long>> = HashMap()
    private var mapSession: MapSessionImpl? = null
    /**
     * Stays "0" until setCurrentVenueId replaces it with the local default map id, or with "" when
     * there is none.
     */
    var defaultMapId: String = "0"
    /**
     * Holds one Deferred map-info request per venue, so repeated downloadAndSaveMap calls for a
     * venue share a single request.
     */
    private val mapRequestTaskMap: HashMap<String, Deferred<MapInfo?>> = HashMap()
    internal var currentPosition: Position? = null

    var isLocationAccessible: Boolean = false
        private set
    var pendingSelectedPoi: Poi? = null
    var lastSelectedPoiWrapper: MapPoiWrapper? = null
        private set
    var mapsAppRepositoryBridge: MapsModule.MapsModuleAppRepositoryBridge? = null

    init {
        setMapSession(config.mapSession)
    }

    /**
     * Returns the current venue's POIs only while they are younger than poisTtlOrDefaultTtl. For
     * example, a list stored at 1000 ms with a TTL of 60000 is served until the clock reaches
     * 61000. After that, or with no venue or no entry, it returns null.
     */
    private val poiInstance: List<Poi>?
        get() {
            val venueId = currentVenueId
            if (venueId != null) {
                val poiInstancePair = poisInstance[venueId] ?: return null
                if (poiInstancePair.second + mapsModuleCache.poisTtlOrDefaultTtl > System.currentTimeMillis()) {
                    return poiInstancePair.first
                }
                return null
            }
            return null
        }

    /**
     * The equality check stops an unchanged session from being pushed to the config and the
     * download manager again.
     */
    private fun setMapSession(aMapSession: MapSessionImpl) {
        if (aMapSession != mapSession) {
            config.mapSession = aMapSession
            mapSession = aMapSession
            downloadManager.setMapSession(aMapSession)
        }
    }

    /**
     * Runs the currentVenueId setter first, then reads the venue's local default map. A missing id
     * becomes "" and a missing version becomes -1 before both are passed to the cache.
     */
    suspend fun setCurrentVenueId(venueId: String) {
        currentVenueId = venueId
        config.baseSettings.venueId = venueId
        val mapData = mapDataManager.getLocalDefaultMapData(venueId, context)
        val defaultMapId = mapData?.id
        val version = mapData?.version
        this.defaultMapId = if (defaultMapId != null) defaultMapId else ""
        mapsModuleCache.setVenueId(venueId, this.defaultMapId, if (version != null) version else -1)
        downloadManager.venueId = venueId
    }

    suspend fun fetchVenueInfo(): Venue? {
        return mapsModuleInteractor.fetchVenueInfo()
    }

    /**
     * Storing stamps the list with the current time, which restarts its TTL. A null venue stores
     * nothing, and a null list is kept as a null entry.
     */
    private fun storePoiInstance(currentVenue: String?, pois: List<Poi>?) {
        val pair = Pair(pois, System.currentTimeMillis())
        if (currentVenue != null && poisInstance.containsKey(currentVenue)) {
            poisInstance.remove(currentVenue)
        }
        if (currentVenue != null) {
            poisInstance[currentVenue] = pair
        }
    }

    private fun storeCategoriesInstance(currentVenue: String?, categories: List<Category>?) {
        val pair = Pair(categories, System.currentTimeMillis())
        if (currentVenue != null && categoriesInstance.containsKey(currentVenue)) {
            categoriesInstance.remove(currentVenue)
        }
        if (currentVenue != null) {
            categoriesInstance[currentVenue] = pair
        }
    }

    /**
     * A null venue is looked up under the key "". Cached categories are used only if the first
     * category's first POI has a position. Otherwise the data is downloaded, and the categories go
     * to memory and to the persistent cache, with a TTL taken from an empty metadata map.
     */
    fun fetchCategories(): Task<List<Category>> {
        val currentVenueId = currentVenueId
        val id = currentVenueId ?: ""
        return mapsModuleCache.getCachedCategoriesTask(id).continueWithTask(THREAD_POOL_EXECUTOR, Continuation { task ->
            val cachedCategories = task.result
            if (cachedCategories != null && cachedCategories.isNotEmpty()) {
                val categories = cachedCategories[0]
                val pois = categories.pois
                // Only the first POI of the first category is checked, and it stands for the whole
                // cached set.
                if (pois != null && pois.isNotEmpty() && cachedCategories[0].pois!![0].position != null) {
                    return@Continuation Tasks.forResult<List<Category>>(cachedCategories)
                }
            }
            downloadCategoriesAndPois(id).continueWith(THREAD_POOL_EXECUTOR, Continuation { task1 ->
                val categoryPair = task1.result
                val categories = categoryPair!!.categoryList
                storeCategoriesInstance(id, categories)
                val meta = HashMap<String, String>()
                mapsModuleCache.cacheCategories(id, categories
                        ?: listOf<Category>(), extractTtl(meta))
                storePoiInstance(id, categoryPair.poiList)
                return@Continuation categories ?: listOf()
            })
        })
    }

    /**
     * Turns a POI icon id into a drawable resource name. For example, "food-court@2x" becomes
     * "food_court" once the text from the last "@" is dropped, then "ic_food_court", then
     * "ic_food_court_24". If getIdentifier returns 0, ic_marker_24 is used, and the returned pair
     * is keyed by the id as passed in.
     */
    fun loadDrawable(id: String): Pair<String, Drawable?> {
        var mId = id.replace("-", "_")
        if (mId.contains("@")) {
            mId = mId.substring(0, mId.lastIndexOf("@"))
        }
        if (mId.contains("/")) {
            mId = mId.substring(id.lastIndexOf("/") + 1)
        }
        // Ids that already start with "ic_" or "lic" keep their prefix.
        if (!mId.startsWith("ic_") && !mId.startsWith("lic")) {
            mId = "ic_$mId"
        }
        // Cuts the name at its first dot, not at the extension only.
        if (mId.endsWith(".png")) {
            mId = mId.substring(0, mId.indexOf("."))
        }
        if (!mId.endsWith("_24")) {
            mId += "_24"
        }
        var drawResId = context.resources.getIdentifier(mId, "drawable", context.packageName)
        if (drawResId == 0) {
            drawResId = R.drawable.ic_marker_24
        }
        val drawable = ContextCompat.getDrawable(context, drawResId)
        return Pair(id, drawable)
    }

    /**
     * Downloads the live POI status and applies wait-time visibility to it. It then refreshes the
     * in-memory POIs from the persistent cache rather than from the download, and returns the
     * downloaded list. Any exception, including a null venue, is logged and gives null.
     */
    suspend fun fetchPoiStatus(): List<Poi>? {
        val data: List<Poi>
        val venueId = currentVenueId
        try {
            val deferredPoiStatus = downloadManager.downloadPoiStatus(venueId!!).awaitNonNull() as List<Poi>?
                    ?: return null
            // setWaitTimeData changes the tags in place, so running it again on the same list sets
            // the same flags.
            data = setWaitTimeData(deferredPoiStatus)
            val list = mapsModuleCache.getCachedPoisTask(venueId).awaitNonNull()
            val cahcedPoiStatus = list?.toList()?.let { setWaitTimeData(it) }
            storePoiInstance(venueId, cahcedPoiStatus)
            return setWaitTimeData(data)
        } catch (e: Exception) {
            Log.e(TAG, "onError: ", e)
            return null
        }
    }

    /**
     * Gives null when no bridge is set or when the bridge throws.
     */
    suspend fun fetchPoiVirtualQueueStatus(): QueueingPoiInfo? {
        val venueId = currentVenueId
        return try {
            mapsAppRepositoryBridge?.run { getAllPois(venueId!!) }
        } catch (e: Exception) {
            Log.e(TAG, "onError: ", e)
            null
        }
    }

    /**
     * Gives false both when no bridge is set and when the call throws.
     */
    suspend fun hasPoiAddon(activeSession: QueueingActiveSession?, poi: QueueingPoi?): Boolean? {
        return try {
            mapsAppRepositoryBridge?.run { hasPoiAddon(activeSession, poi) } ?: false
        } catch (e: Exception) {
            Log.e(TAG, "onError: ", e)
            false
        }
    }

    /**
     * Gives null when no bridge is set and an empty list on an exception; filterNotNull drops null
     * add-ons.
     */
    suspend fun getUpsellAddons(activeSession: QueueingActiveSession?, poi: QueueingPoi?): List<QueueingAddOn>? {
        return try {
            mapsAppRepositoryBridge?.run { getUpsellAddons(activeSession, poi!!)?.filterNotNull() }
        } catch (e: Exception) {
            Log.e(TAG, "onError: ", e)
            emptyList()
        }
    }

    /**
     * runBlocking blocks the calling thread until the bridge answers.
     */
    fun getActiveSession(): QueueingActiveSession? = runBlocking {
        mapsAppRepositoryBridge?.run { getActiveSession() }
    }

    suspend fun isParkSystemOpen(): Boolean {
        return mapsAppRepositoryBridge?.run { isParkSystemOpen() } ?: false
    }

    /**
     * Gives FailedActivation when no bridge is set.
     */
    suspend fun activateVirtualQueue(entitlementList: List<ActivateSessionModalDTO>):  ActivateVirtualQueueStatus {
        return mapsAppRepositoryBridge?.run { activateVirtualQueue(entitlementList, currentVenueId!!) }
                ?: FailedActivation
    }

    suspend fun getEntitlementTypeDisplayLabel(entitlementType: String, locale: String): String? =
            mapsAppRepositoryBridge?.run { getEntitlementTypeDisplayLabel(entitlementType, locale, currentVenueId!!) }

    @Deprecated(message = "use with Venue ID", replaceWith = ReplaceWith("fetchPoisTask(venueId: String)"))
    fun fetchPoisTask(): Task<List<Poi>> {
        val id = currentVenueId!!
        return fetchPoisTask(id)
    }

    /**
     * The in-memory list is used only when the requested venue is the current one. Otherwise the
     * persistent cache is used if its first POI has a position, and failing that the data is
     * downloaded. Downloaded data reaches memory through the success listeners in getMapData and
     * getMapInfoAndData.
     */
    fun fetchPoisTask(venueId: String): Task<List<Poi>> {
        val poiInstance = poiInstance
        if (poiInstance != null && venueId == currentVenueId) {
            return Tasks.forResult(poiInstance)
        }

        return mapsModuleCache.getCachedPoisTask(venueId).continueWithTask(THREAD_POOL_EXECUTOR, Continuation { task ->
            val pois = task.result
            if (pois != null && pois.isNotEmpty() && pois[0].position != null) {
                storePoiInstance(venueId, pois)
                return@Continuation Tasks.forResult<List<Poi>>(pois)
            }
            downloadCategoriesAndPois(venueId).continueWith { task1 ->
                val poiList = task1.result
                poiList!!.poiList
            }
        })
    }

    /**
     * Scans the current venue's POIs in order and reports the first one with a matching id. If
     * none matches, or the task fails, onError is called.
     */
    fun fetchPoiById(poiId: String, dataCallback: DataCallback<Poi>) {
        val queryVenueId = currentVenueId
        fetchPoisTask(queryVenueId!!).addOnSuccessListener { pois ->
            for (poi in pois) {
                if (poi.id == poiId) {
                    dataCallback.onData(poi)
                    return@addOnSuccessListener
                }
            }
            dataCallback.onError(Throwable("MapsDataProvider.fetchPoiById: Poi not found"))
        }.addOnFailureListener { throwable ->
            dataCallback.onError(throwable)
        }
    }

    /**
     * Runs only when a MapsModule instance exists and wait times are enabled. Each tag labelled
     * with one of the three localized wait-time strings is made visible exactly when the
     * repository reports the user inside the venue. The same list is returned.
     */
    private fun setWaitTimeData(pois: List<Poi>): List<Poi> {
        val mapsModule = MapsModule.instance
        if (mapsModule != null && mapsModule.isWaitTimesEnabled) {
            val listOfTags = pois.mapNotNull { it.tags }
            for (tags in listOfTags) {
                for (mTag in tags) {
                    val name = mTag.label
                    if (name != null && (name == context.getString(R.string.wait_time) ||
                            name == context.getString(R.string.sorry) || name == context.getString(R.string.lets_go))) {
                        mTag.uiVisible = MapsModuleRepository.getInstance().isInVenue()
                    }
                }

            }
        }
        return pois
    }

    fun fetchMenus(poiId: String?, menuUrl: String): Task<List<Menu>> {
        return downloadManager.downloadMenusTask(poiId, menuUrl)
    }

    /**
     * A path is requested only when location is accessible and a position is known; otherwise the
     * returned task has already failed.
     */
    fun fetchWalkingPath(context: Context, destination: Position): Task<List<Position>?> {
        val path: Task<List<Position>?>
        val start = currentPosition
        path = if (isLocationAccessible && start != null) {
            mapSession!!.getWalkingPath(context, start, destination)
        } else {
            Tasks.forException(Exception("Unable to fetch walking path"))
        }
        return path
    }

    fun registerLocationUpdateListener(locationUpdateListener: LocationUpdateListener) {
        synchronized(listeners) {
            listeners.add(locationUpdateListener)
        }
    }

    fun unregisterLocationUpdateListener(locationUpdateListener: LocationUpdateListener) {
        synchronized(listeners) {
            listeners.remove(locationUpdateListener)
        }
    }

    fun locationTurnedOn(): Boolean {
        return isLocationAccessible
    }

    fun fetchDefaultMapImageUrls(): MapUrls {
        return MapUrls(fetchDefaultMapImagePreviewUri(), fetchDefaultMapImageUri())
    }

    private fun fetchDefaultMapImageUri(): String {
        return getDefaultMapImageUri(currentVenueId!!)
    }

    private fun fetchDefaultMapImagePreviewUri(): String {
        return mapsModuleCache.getDefaultMapImagePreview(currentVenueId!!)
    }

    private fun getDefaultMapImageUri(venueId: String): String {
        return mapsModuleCache.getDefaultMapImage(venueId)
    }

    /**
     * Runs on the IO dispatcher. A stored request is reused unless it finished with an exception,
     * in which case a new one starts. withContext waits for the async child. When there is no
     * image URL, or the cache already holds this map, the cached URIs are returned; otherwise the
     * image is downloaded, and cacheMap saves it and builds the result.
     */
    suspend fun downloadAndSaveMap(venueId: String): MapUrls = withContext(Dispatchers.IO) {
        var task = mapRequestTaskMap[venueId]
        if (task == null || (task.isCompleted && task.getCompletionExceptionOrNull() != null)) {
            // recreate if error
            task = async { getMapInfo(venueId) }
        }
        mapRequestTaskMap[venueId] = task
        val job = task.await()
        val mapImageUrl = job?.url
        if (mapImageUrl == null || mapsModuleCache.isMapCached(venueId, job)) {
            MapUrls(mapsModuleCache.fetchMapImagePreviewUri(venueId), mapsModuleCache.getMapImageUri(venueId))
        } else {
            val imageFileName = mapsModuleCache.getMapImageFileName(venueId)
            val downloadedMapPath = downloadManager.downloadMapImage(mapImageUrl, imageFileName)
            mapsModuleCache.cacheMap(venueId, job, downloadedMapPath)
        }
    }

    /**
     * Reads the map decision from the cache only, and a missing flag means the map data does not
     * come from the app. If loading the default map data fails, the venue's local default map is
     * used instead. A CancellationException is rethrown so that coroutine cancellation still
     * propagates.
     */
    internal suspend fun getMapInfo(currentVenueId: String): MapInfo? {
        val mapDecision: MapDecision? = getMapDecision(currentVenueId).awaitNonNull()
        val mapAssetsFromApp = mapDecision?.mapDataFromApp ?: false
        return try {
            val mapData = mapDataManager.getDefaultMapData(mapAssetsFromApp, context, currentVenueId)
            mapData?.run { MapInfo(id, currentVenueId, version, image.src) }
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            ex.printStackTrace()
            mapDataManager.getLocalDefaultMapData(currentVenueId, context)?.run {
                MapInfo(id, currentVenueId, version, image.src)
            }
        }
    }

    /**
     * With a cached map decision, only the categories are downloaded; without one, the decision
     * itself is fetched first.
     */
    private fun downloadCategoriesAndPois(venueIdNonNull: String): Task<CategoriesPoisPair> {
        return mapsModuleCache.getCachedMapDecisionTask(venueIdNonNull).continueWithTask(THREAD_POOL_EXECUTOR, Continuation { task ->
            val mapDecision = task.result
            if (mapDecision != null) {
                return@Continuation getMapData(mapDecision, venueIdNonNull)
            } else {
                return@Continuation getMapInfoAndData(venueIdNonNull)
            }
        })
    }

    /**
     * The fetched decision is cached before its categories are downloaded. The success listener
     * fills both caches, and the same categories task is returned to the caller.
     */
    private fun getMapInfoAndData(venueId: String): Task<CategoriesPoisPair> {
        return downloadManager.mapDecision.continueWithTask { task ->
            val mapDecision = task.result
            val meta = HashMap<String, String>()
            mapsModuleCache.cacheMapDecision(venueId, mapDecision, extractTtl(meta))
            val categories = downloadManager.downloadCategories(mapDecision!!)
            categories.addOnSuccessListener { categoriesPoisPair ->
                val pairMeta = HashMap<String, String>()
                mapsModuleCache.cacheCategories(venueId, categoriesPoisPair.categoryList
                        ?: emptyList(), extractTtl(pairMeta))
                storeCategoriesInstance(venueId, categoriesPoisPair.categoryList)
                storePoiInstance(venueId, categoriesPoisPair.poiList)
            }
            categories
        }
    }

    /**
     * Writes the categories to the persistent cache and to memory when the download succeeds; a
     * null category list is stored as empty.
     */
    private fun getMapData(mapDecision: MapDecision, venueId: String): Task<CategoriesPoisPair> {
        val categoriesPoisPairTask = downloadManager.downloadCategories(mapDecision)
        categoriesPoisPairTask.addOnSuccessListener { categoriesPoisPair ->
            val categories = categoriesPoisPair.categoryList ?: emptyList()
            val pois = categoriesPoisPair.poiList
            val meta = HashMap<String, String>()
            mapsModuleCache.cacheCategories(venueId, categories, extractTtl(meta))
            storeCategoriesInstance(venueId, categories)
            storePoiInstance(venueId, pois)
        }
        return categoriesPoisPairTask
    }

    private fun executeInBackgroundThread(r: Runnable) {
        THREAD_POOL_EXECUTOR.execute(r)
    }

    /**
     * Forwards the bearing to every listener while holding the list's lock.
     */
    @Deprecated("")
    fun onCompassBearingChanged(degrees: Float) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onOrientationUpdate(degrees)
            }
        }
    }

    /**
     * The first fix turns location access on, on the main thread, which tells listeners.
     * downloadManager.isInVenue then mirrors isLocationAccessible.
     */
    @Deprecated("")
    suspend fun onLocationChanged(latitude: Double, longitude: Double, accuracy: Float) {
        calculateAndNotifyPosition(latitude, longitude)
        if (!isLocationAccessible) {
            withContext(Dispatchers.Main) { locationAccessChanged(true) }
        }
        downloadManager.isInVenue = isLocationAccessible
    }

    /**
     * currentPosition is set before any listener hears of it, so a listener that reads it sees the
     * new value.
     */
    private suspend fun calculateAndNotifyPosition(latitude: Double, longitude: Double): Position? {
        val position = MapsModuleRepository.getInstance().fetchMapPosition(latitude, longitude)
        currentPosition = position
        // Listeners are notified on the main thread
        withContext(Dispatchers.Main) {
            synchronized(listeners) {
                for (listener in listeners) {
                    listener.onLocationUpdate(position)
                }
            }
        }
        return position
    }

    /**
     * Only records the in-venue state in the repository.
     */
    fun onLocationInsideVenue(venueId: String) {
        Log.d(TAG, "onLocationInsideVenue: setupMapsModule = true")
        MapsModuleRepository.getInstance().setInVenue(true, venueId)
    }

    fun onLocationOutsideVenue(venueId: String) {
        Log.d(TAG, "onLocationInsideVenue: setupMapsModule = false")
        MapsModuleRepository.getInstance().setInVenue(false, venueId)
    }

    /**
     * When access is turned off, each listener gets a null location and then onLocationTurnedOff.
     * currentPosition is cleared inside that loop, so with no listeners registered it keeps its
     * last value.
     */
    fun locationAccessChanged(isOn: Boolean) {
        isLocationAccessible = isOn
        synchronized(listeners) {
            for (listener in listeners) {
                if (isOn) {
                    listener.onLocationTurnedOn()
                } else {
                    currentPosition = null
                    listener.onLocationUpdate(null)
                    listener.onLocationTurnedOff()
                }
            }
        }
    }

    /**
     * On an off-to-on change the cached categories task is started and its result thrown away. The
     * in-memory categories are cleared on every call that has a venue set. The flag is updated
     * last, so the check compares against the previous state.
     */
    fun networkAccessChanged(onOff: Boolean) {
        if (currentVenueId != null) {
            if (!isNetworkOn && onOff) {
                mapsModuleCache.getCachedCategoriesTask(currentVenueId!!).continueWith { null }
            }
            categoriesInstance.clear()
        }
        isNetworkOn = onOff
    }

    /**
     * Fetch walking time between two points in venue's map
     *
     * @param startingPosition    The starting point in normalized coordinates
     * @param destinationPosition The destination point in normalized coordinates
     * @return Walking time
     */
    @Throws(CannotReachDestinationException::class)
    suspend fun fetchWalkingTime(startingPosition: Position, destinationPosition: Position): Long {
        // Only the start position must lie within 0..1 on both axes, so x = 1.2 throws here; the
        // destination is not checked. A null time from the session becomes
        // CannotReachDestinationException.
        if (startingPosition.x < 0 || startingPosition.y < 0 || startingPosition.x > 1 || startingPosition.y > 1) {
            throw Exception("Unable to fetch walking time")
        }
        return mapSession!!.getWalkingTime(context, startingPosition, destinationPosition)
                ?: throw CannotReachDestinationException()
    }

    /**
     * Reads only the cached decision and never downloads one.
     */
    private fun getMapDecision(venueId: String): Task<MapDecision> {
        return mapsModuleCache.getCachedMapDecisionTask(venueId)
    }

    /**
     * Retrieves a [Poi] name by its id.
     *
     * @param poiId The [Poi].id used to find the poi
     * @return An empty string if not found,
     * else the string name
     */
    fun getPoiName(poiId: String): String {
        // Only the in-memory list is searched, so if it has expired or was never loaded the result
        // is "" even for an existing id.
        val pois = poiInstance
        if (pois != null) {
            val search = pois.firstOrNull { it.id == poiId }
            return search?.name ?: ""
        }
        return ""
    }

    suspend fun fetchTrailMaps(): List<TrailMap>? {
        return mapsModuleCache.getTrailMaps()
    }

    suspend fun getAllEventInfo(): QueueingGuestEventInfo? {
        val venueId = currentVenueId
        // venueId is unwrapped only inside run, so a null venue throws only when a bridge is set.
        return mapsAppRepositoryBridge?.run { getAllEventInfo(venueId!!) }
    }

    suspend fun getPoiEntitlements(entitlements: List<QueueingEntitlement>?, poi: QueueingPoi?): List<QueueingEntitlement>? {
        // A null entitlement list is passed to the bridge as an empty list.
        return mapsAppRepositoryBridge?.run { getPoiEntitlements(entitlements.orEmpty(), poi) }
    }

    companion object {
        private const val TAG = "MapsDataProvider"
    }
}
