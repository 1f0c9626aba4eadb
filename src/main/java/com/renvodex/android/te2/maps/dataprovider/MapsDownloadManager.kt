/*
 * Loads a venue's map data: display categories and their POIs, live POI status, food menus, map
 * images and icon bitmaps. Server models become app models and are cached through MapsModuleCache.
 * The main path is downloadCategories: it serves the cache when usable, otherwise calls the web
 * service, runs parsePois and then parseCategories, caches both lists, and falls back to JSON
 * bundled in the app assets on failure. Status and menu downloads read the cached POIs and change
 * them in place. The mutable venueId, the map session and deferredMap are shared by all calls, and
 * parsePois must run before parseCategories because categories pick up POIs by id.
 */
package com.renvodex.android.te2.maps.dataprovider

import android.accounts.NetworkErrorException
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log

import androidx.collection.SparseArrayCompat

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.JsonParser
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.poi.CategoriesPoisPair
import com.renvodex.android.te2.maps.sdk.MapDecision
import com.renvodex.android.te2.maps.sdk.MapManager
import com.renvodex.android.te2.maps.sdk.MapSessionImpl
import com.renvodex.android.te2.maps.util.ImageSaverUtil
import com.renvodex.te2.core.RequestDataCallback
import com.renvodex.te2.core.api.app.AppRetrofitWebService
import com.renvodex.te2.core.caching.CacheUtils
import com.renvodex.te2.core.caching.LocalDateJsonAdapter
import com.renvodex.te2.core.model.Action
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Detail
import com.renvodex.te2.core.model.DetailJsonAdapter
import com.renvodex.te2.core.model.Icon
import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Menu
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.PointOfInterestResult
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Product
import com.renvodex.te2.core.model.ProductSelection
import com.renvodex.te2.core.model.Status
import com.renvodex.te2.core.model.Sticker
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.UserInterfaceDisplayCategorization
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.renvodex.te2.core.util.ImageUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URI
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Callable

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.Response

import okio.buffer
import okio.sink
import okio.source

import org.joda.time.LocalDate

/**
 * Holds a single web service client built from the config's base URL and interceptor, and hands
 * every long-running operation to Play Services Tasks or coroutines, so no public method blocks
 * its caller.
 */
class MapsDownloadManager(config: MapsModuleConfig) {
    private var mapSessionImpl: MapSessionImpl
    internal var mapsModuleCache: MapsModuleCache
    private var mapsModuleInteractor: MapsModuleInteractor
    internal var context: Context
    private var appWebService: AppRetrofitWebService
    /**
     * Read at the start of each download and copied into a local, so a later setVenueId only
     * affects downloads started after it.
     */
    internal var venueId: String
    var isInVenue: Boolean = false
    /**
     * One CompletableDeferred per cache file name, filled by downloadMapImage; this class only
     * ever adds entries, so a finished download's URI or failure is served to every later caller
     * asking for the same file name.
     */
    val deferredMap: MutableMap<String, CompletableDeferred<URI>>

    /**
     * Each read asks the current session again, so replacing the session through setMapSession
     * changes what later reads return.
     */
    val mapDecision: Task<MapDecision>
        get() = mapSessionImpl.getMapDecision(context)

    init {
        appWebService = AppRetrofitWebService(config.baseSettings.baseUrl, config.baseSettings.interceptor)
        context = config.baseSettings.application
        mapsModuleCache = config.mapsModuleCache
        venueId = config.baseSettings.venueId
        mapsModuleInteractor = config.mapsModuleInteractor
        mapSessionImpl = config.mapSession
        deferredMap = mutableMapOf()
    }

    /**
     * Maps the display density factor to a bucket name used as a key in selectImageUrl. Each
     * threshold sits 0.01 above the bucket boundary, so a factor of exactly 3.0 is XXHDPI and
     * 2.625 is also XXHDPI; only values above 3.01 reach XXXHDPI.
     */
    private val density: String
        get() {
            val density = context.resources.displayMetrics.density
            return when {
                density > 3.01 -> "XXXHDPI"
                density > 2.01 -> "XXHDPI"
                density > 1.51 -> "XHDPI"
                density > 1.01 -> "HDPI"
                else -> "MDPI"
            }

        }

    /**
     * Builds the asset path of the bundled fallback JSON. Any language string containing "en" uses
     * the root folder. Anything else uses a folder named after the device default language, not
     * after lang, e.g. a French device gives "maps/json/fr/<venueId>displayCategories.json".
     */
    private fun getDefaultCategoriesJson(lang: String): String =
        if (!lang.contains(Locale.ENGLISH.toString())) {
            "maps/json/${Locale.getDefault().language}/${venueId}displayCategories.json"
        } else "maps/json/${venueId}displayCategories.json"

    fun setVenueId(venueId: String) {
        this.venueId = venueId
    }

    fun setMapSession(session: MapSessionImpl) {
        mapSessionImpl = session
    }

    /**
     * Fetches current status for the venue's POIs on the AsyncTask pool and merges it into the
     * cached POIs. A null response fails on the !!, and any error is wrapped, so the Callable task
     * fails. Reading task.result in the continuation then rethrows, and the returned task fails
     * too.
     */
    fun downloadPoiStatus(venueId: String): Task<List<Poi>> {
        // An empty header map is sent with the status request.
        val headerData = HashMap<String, String>()
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, Callable {
            try {
                return@Callable parsePoiStatus(appWebService.getPoiStatus(venueId, headerData)!!)
            } catch (exception: Throwable) {
                throw Exception(exception)
            }
        }).continueWithTask { task ->
            val poiStatusList: List<Poi>? = task.result
            mergeStatusWithPoiInCacheTask(venueId, poiStatusList)
        }
    }

    /**
     * Copies status and operationalStatus, matched by POI id, onto the POI objects of the cached
     * categories and then onto the cached POI list. The task's result is that cached POI list
     * after the copy. The categories are only changed in memory here; nothing is written back to
     * the cache. A null tempPoiList leaves both lists unchanged. Cached POIs with no matching
     * status keep their old values.
     */
    private fun mergeStatusWithPoiInCacheTask(venueId: String, tempPoiList: List<Poi>?): Task<List<Poi>> {
        return mapsModuleCache.getCachedCategoriesTask(venueId).continueWithTask { getCategoriesTask ->
            getCategoriesTask.result?.run {
                forEach { category ->
                    category.pois?.forEach { poiCategList ->
                        tempPoiList?.firstOrNull { poiStat -> poiCategList.id == poiStat.id }?.let { poiStat ->
                            poiCategList.status = poiStat.status
                            poiCategList.operationalStatus = poiStat.operationalStatus
                        }
                    }
                }
            }
            return@continueWithTask mapsModuleCache.getCachedPoisTask(venueId).continueWith { getPoisTask ->
                getPoisTask.result?.apply {
                    forEach { poi ->
                        tempPoiList?.firstOrNull { poiTemp -> poi.id == poiTemp.id }?.let { poiForStatus ->
                            poi.status = poiForStatus.status
                            poi.operationalStatus = poiForStatus.operationalStatus
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the menu JSON at menuUrl on the AsyncTask pool, parses it, attaches the menus to
     * the cached POI with id poiId, and writes the whole POI list back to the cache. An HTTP error
     * status, an empty body or parse errors fail the returned task. If no cached POI matches
     * poiId, the menus are still returned and the unchanged list is re-cached.
     */
    fun downloadMenusTask(poiId: String?, menuUrl: String): Task<List<Menu>> {
        // Copied so the cache read and the write after the network call use the same venue even if
        // setVenueId runs meanwhile.
        val venueId = this.venueId
        return mapsModuleCache.getCachedPoisTask(venueId).continueWith(AsyncTask.THREAD_POOL_EXECUTOR, Continuation<List<Poi>?, List<Menu>> { task ->
            val pois = task.result
            val requestMenu = Request.Builder().url(menuUrl).build()
            val responseMenu: Response = FirebasePerfOkHttpClient.execute(SharedOkHttpClient.okHttpClient.newCall(requestMenu))
            if (!responseMenu.isSuccessful) {
                throw Exception(responseMenu.message)
            }
            val menus = responseMenu.body?.string()?.let { parseMenus(it) }
                    ?: throw IllegalStateException("Menus could not be parsed")
            val menuMap = HashMap<String, List<Menu>>()
            menuMap[menuUrl] = menus
            pois?.firstOrNull { poi -> poi.id == poiId }?.let { poi -> poi.menus = menus }
            // The rewrite happens only when the cache returned a list; a -1L time-to-live is
            // passed here, unlike the header-derived value used in downloadCategories.
            if (pois != null) mapsModuleCache.cachePois(venueId, pois, -1L)

            return@Continuation menus
        })

    }

    /**
     * Downloads the Categories and their POIs based on the UserInterfaceDisplayCategorization JSON response from Te2 server.
     *
     * If the categories and pois are already downloaded, it returns the categories in the mapsModuleCache.
     *
     * If there is a failure to download, it tries to get them from a fallback json in the app assets.
     *
     * @param useCache: if set to false, the cached categories and pois are returned without downloading
     * @return CategoriesPoisPair which is a pair of list of Category and Poi
     */
    @SuppressLint("LogNotTimber")
    fun downloadCategories(mapDecision: MapDecision, useCache: Boolean = true): Task<CategoriesPoisPair> {
        Log.d(TAG, "_xxx_downloadCategories() ")
        // The returned task is driven by this source, because the result may come from the cache
        // branch, from a coroutine started inside a web callback, or from a failure listener.
        val completionSource = TaskCompletionSource<CategoriesPoisPair>()
        val venueId = this.venueId
        mapsModuleCache.setVenueId(venueId)
        val getPoisTask: Task<List<Poi>> = mapsModuleCache.getCachedPoisTask(venueId)
        val getCategoriesTask: Task<List<Category>> = mapsModuleCache.getCachedCategoriesTask(venueId)
        // whenAllComplete waits for both cache reads even if one fails. Reading .result of a
        // failed read throws inside this continuation, which fails it and reaches the
        // addOnFailureListener below.
        Tasks.whenAllComplete(getPoisTask, getCategoriesTask).continueWith(AsyncTask.THREAD_POOL_EXECUTOR) {
            val cachedPois: List<Poi>? = getPoisTask.result
            // The cache counts as usable only when the first cached POI, and the first POI of the
            // first cached category, already have a map position. A cache filled while no map
            // manager was available therefore triggers a fresh download.
            var isPoisCached = (cachedPois?.firstOrNull()?.position != null)

            val cachedCategories: List<Category>? = getCategoriesTask.result
            val cachedCategoryPois: List<Poi>? = cachedCategories?.firstOrNull()?.pois
            var isCategoriesCached = (cachedCategoryPois?.firstOrNull()?.position != null)
            // With useCache false the cached lists are returned as they are, even when null or
            // without positions.
            if ((isPoisCached && isCategoriesCached) || !useCache) {
                completionSource.setResult(
                        CategoriesPoisPair(cachedCategories, cachedPois))
            } else {
                // These lists are shared with the failure handlers. If parsing fails after POIs
                // were added, the fallback keeps appending to the same list.
                val poiList = ArrayList<Poi>()
                val categoryList = ArrayList<Category>()
                Log.d(TAG, "_xxx_downloadCategories: ")
                appWebService.getDisplayCategories(venueId, object : RequestDataCallback<UserInterfaceDisplayCategorization> {
                    override fun onSuccess(displayCat: UserInterfaceDisplayCategorization, headerData: Map<String, String>) {

                        // Parsing and caching run in a coroutine because parsePois is a suspend
                        // function and the web callback is not.
                        GlobalScope.launch {
                            try {
                                val pois: List<Poi> = parsePois(mapDecision, displayCat)
                                poiList.addAll(pois)
                                categoryList.addAll(parseCategories(displayCat, poiList))
                                // The time-to-live for both cache entries comes from the response
                                // headers through CacheUtils.extractTtl.
                                mapsModuleCache.cacheCategories(venueId, categoryList, CacheUtils.extractTtl(headerData))
                                mapsModuleCache.cachePois(venueId, poiList, CacheUtils.extractTtl(headerData))
                                val categoriesPoisPair = CategoriesPoisPair(categoryList, poiList)
                                // Set the result on the main thread
                                withContext(Dispatchers.Main) {
                                    completionSource.setResult(categoriesPoisPair)
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                try {
                                    val categoriesPoisPair = handleDownloadCategoriesFailure(mapDecision, poiList, categoryList)
                                    completionSource.setResult(categoriesPoisPair)
                                } catch (ioe: Exception) {
                                    completionSource.setException(ioe)
                                }
                            }
                        }
                    }

                    override fun onFailure(throwable: Throwable) {

                        GlobalScope.launch {
                            try {
                                val categoriesPoisPair = handleDownloadCategoriesFailure(mapDecision, poiList, categoryList)
                                completionSource.setResult(categoriesPoisPair)
                            } catch (ioe: Exception) {
                                completionSource.setException(ioe)
                            }
                        }
                    }

                })
            }
            // The continuation's own result is unused; only its failure is observed, through the
            // listener below.
            null
        }.addOnFailureListener { e -> completionSource.trySetException(e) }

        return completionSource.task
    }

    /**
     * Returns the bundled asset data. If neither asset file can be opened or read, it returns
     * whatever lists it was given, possibly empty or partly filled, instead of failing.
     */
    internal suspend fun handleDownloadCategoriesFailure(mapDecision: MapDecision, poiList: MutableList<Poi>, categoryList: List<Category>): CategoriesPoisPair {
        return try {
            downloadOffLineCategoriesPois(mapDecision, poiList)
        } catch (e: IOException) {
            Log.e(TAG, "onFailure: Couldn't open data files for the maps ", e)
            CategoriesPoisPair(categoryList, poiList)
        }
    }

    /**
     * Reads the display categories JSON from the app assets on the IO dispatcher and runs it
     * through the same parsing as server data. The device language's file is tried first, and the
     * English file when that one is missing. A missing English file throws FileNotFoundException,
     * which handleDownloadCategoriesFailure catches as an IOException.
     */
    private suspend fun downloadOffLineCategoriesPois(mapDecision: MapDecision, poiList: MutableList<Poi>): CategoriesPoisPair {
        return withContext(Dispatchers.IO) {
            val defaultLanguage = Locale.getDefault().language
            // Built with adapters for RFC 3339 dates, LocalDate and Detail so the asset JSON
            // decodes into the same UserInterfaceDisplayCategorization model as the web response.
            val moshi = Moshi.Builder()
                    .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                    .add(LocalDate::class.java, LocalDateJsonAdapter())
                    .add(Detail::class.java, DetailJsonAdapter())
                    .build()
            val categoriesPoisPair = try {
                val source = context.assets.open(getDefaultCategoriesJson(defaultLanguage)).source().buffer()
                // A JSON literal null makes the !! throw a NullPointerException, which is not an
                // IOException and so propagates past handleDownloadCategoriesFailure.
                val displayCategories = moshi.adapter(UserInterfaceDisplayCategorization::class.java).fromJson(source)!!
                poiList.addAll(parsePois(mapDecision, displayCategories))
                val categoryList = parseCategories(displayCategories, poiList)
                CategoriesPoisPair(categoryList, poiList)
            } catch (fe: FileNotFoundException) {
                val source = context.assets.open(getDefaultCategoriesJson(Locale.ENGLISH.toString())).source().buffer()
                val displayCategories = moshi.adapter(UserInterfaceDisplayCategorization::class.java).fromJson(source)!!
                poiList.addAll(parsePois(mapDecision, displayCategories))

                //Organizing Pois in categories
                val categoryList = parseCategories(displayCategories, poiList)
                CategoriesPoisPair(categoryList, poiList)
            }
            return@withContext categoriesPoisPair
        }
    }

    /**
     * Builds the category tree from the display categories, linking POIs by id from poiList. Only
     * top-level categories are returned, in the order they appear in the input. Subcategories hang
     * off their parent's children. A subcategory whose parent is not a returned top-level category
     * is dropped. A null input gives an empty list.
     */
    internal fun parseCategories(displayCats: UserInterfaceDisplayCategorization?, poiList: List<Poi>): List<Category> {
        if (displayCats == null) {
            return ArrayList()
        }
        // Index by id so each category's POI id list resolves in constant time; with duplicate ids
        // the later POI in poiList wins.
        val poisHashMap: MutableMap<String, Poi> = HashMap(poiList.size)
        for (poi in poiList) {
            poisHashMap[poi.id] = poi
        }
        val categoryOrder = SparseArrayCompat<String>()
        val categoryMap = LinkedHashMap<String, Category>()
        val subCategoriesMap = HashMap<String, ArrayList<Category>>()
        for (cat in displayCats.categories) {
            //If a category has no poi it should be ignored.
            if (cat.poi.isEmpty()) {
                continue
            }
            val category = Category().apply {
                this.label = cat.label
                this.id = cat.id
            }

            val isChild = cat.parent.isNotEmpty()
            if (isChild) {
                category.parent=cat.parent
            }


            // Pick the icon, falling back to the parent's icon and then the default one.
            val icon = Icon()
            if (cat.icons.isNotEmpty()) {
                // Picks the density-appropriate URL; if none of the images has both a resolution
                // and a src, icon.id stays null and the fallbacks below apply.
                icon.id = selectImageUrl(cat.icons)
            }
            // The parent's icon is reused only when the parent is top-level and came earlier in
            // the input; a parent listed later is not yet in categoryMap. The parent's icon is
            // never null, because every stored category got an icon below.
            if (icon.id == null && cat.parent.isNotEmpty()) {
                if (categoryMap.containsKey(cat.parent)) {
                    val parentCat = categoryMap[cat.parent]
                    icon.id = parentCat!!.icon!!.id
                }
            }
            if (icon.id == null) {
                icon.id = DEFAULT_POI_ICON
            }
            // By here icon.id is never null, so every category gets an icon and a background
            // bitmap fetch is started for it.
            icon.id?.let {
                icon.contentDescription = ""
                category.icon = icon
                addIconBitmap(it)
            }

            // Add cat Pois.
            val pois = ArrayList<Poi>()
            for (poiId in cat.poi) {
                val poi = poisHashMap[poiId] ?: continue
                // The same Icon instance is shared by the category and its POIs. A POI listed in
                // several categories keeps the icon of the last one processed.
                poi.markerIcon = icon
                pois.add(poi)
            }
            category.pois = pois

            //Push categories to maps
            if (isChild) {
                if (subCategoriesMap.containsKey(cat.parent)) {
                    val parentChildren = subCategoriesMap[cat.parent]
                    parentChildren!!.add(category)
                } else {
                    val list = ArrayList<Category>()
                    list.add(category)
                    subCategoriesMap[cat.parent] = list
                }
            } else {
                // categoryOrder records the display order, but the returned list follows
                // categoryMap's insertion order.
                categoryOrder.put(cat.displayOrder, cat.id)
                categoryMap[cat.id] = category
            }
        }

        // Push all children into parent
        for (catId in subCategoriesMap.keys) {
            // Children whose parent id is not a top-level category are skipped here and so do not
            // appear in the result.
            val category = categoryMap[catId] ?: continue
            category.children = subCategoriesMap[catId]
        }

        val categories = ArrayList<Category>()
        for (entry in categoryMap.entries) {
            categories.add(entry.value)
        }

        return categories
    }

    @SuppressLint("LogNotTimber")
    internal suspend fun parsePois(mapDecision: MapDecision, displayCats: UserInterfaceDisplayCategorization?): List<Poi> {
        Log.d(TAG, "_xxx_parsePois: ")
        if (displayCats == null) {
            return ArrayList()
        }
        val pois = HashMap<String, Poi>()
        // When the session has no MapManager for this decision, every POI gets a null position,
        // which downloadCategories later treats as data not worth serving from cache.
        val mapInterface: MapManager? = mapSessionImpl.getMapManager(mapDecision)
        for (poi in displayCats.poi) {
            var webMapUrl: String? = null
            val details = poi.details
            if (details != null) {
                // If several details have id "menu", the last one's description becomes the menu
                // URL.
                for (detail in details) {
                    val id = detail.id
                    if (id!=null && id.equals("menu", ignoreCase = true)) {
                        webMapUrl = detail.description
                    }
                }
            }
            val images = poi.images
            val detailImage: Image? = if (images == null) {
                null
            } else {
                Image().apply {
                    contentDescription = ""
                    url = selectImageUrl(images)
                }
            }

            val sticker = poi.sticker
            val stickerModel: Sticker? = if (sticker == null) {
                null
            } else {
                val stickerImageUrl = sticker.images?.let { selectImageUrl(it) }
                val stickerImage = Image(stickerImageUrl, "")
                Sticker(sticker.images, stickerImage)
            }

            val tags = ArrayList<Tag>()
            val tagResults = poi.tags
            if (tagResults != null) {
                for (tagResult in tagResults) {
                    val tag = Tag()
                    tag.label = tagResult.label
                    tag.valueLabel = tagResult.valueLabel
                    tag.value = tagResult.value
                    tag.uiVisible = tagResult.isUiVisible
                    tag.displayOrder = tagResult.displayOrder
                    if (tagResult.action != null) {
                        val pAction = Action()
                        pAction.module = tagResult.action.module
                        pAction.options = tagResult.action.options
                        tag.action = pAction
                    }
                    if (tagResult.icons != null) {
                        val icon = Icon()
                        icon.id = selectImageUrl(tagResult.icons)
                        icon.contentDescription = ""
                        tag.icon = icon
                    }
                    // Tags without icons still get an empty Icon, so tag.icon is never null.
                    if (tag.icon == null) {
                        tag.icon = Icon()
                    }

                    tags.add(tag)

                }

            }
            val location = poi.location
            var position: Position? = null
            if (location != null && mapInterface != null) {
                position = mapInterface.getMapPosition(location.lat, location.lon)
            }
            var status: Status? = null
            var operationalStatus: String? = null

            poi.status?.let {
                status = Status().apply {
                    val nullableWaitTime = it.waitTime
                    // An empty or missing wait time becomes -1. Any other non-numeric value makes
                    // toInt throw and aborts the whole parse, which downloadCategories then
                    // answers with the bundled fallback.
                    waitTime = when {
                        nullableWaitTime == null || TextUtils.isEmpty(nullableWaitTime) -> -1
                        else -> nullableWaitTime.toInt()
                    }
                    lastChanged = it.lastChanged
                }
                operationalStatus = it.operationalStatus
            }

            // The operational status string decides which status tag, if any, is added to the
            // POI's tags.
            val poiStatus: Poi.OperationalStatus = Poi.getOperationalStatusEnum(operationalStatus)
            val tag = when (poiStatus) {
                Poi.OperationalStatus.OPEN -> {
                    Tag().apply {
                        label = context.getString(R.string.wait_time)
                        displayOrder = WAIT_TIME_DISPLAY_ORDER
                        valueLabel = when {
                            // An OPEN POI with no status object throws here and fails the whole
                            // parse.
                            status == null -> throw IllegalStateException("Can not have OPEN status with a null status")
                            // Wait times are shown as minutes below an hour and split at 60. For
                            // example, 75 gives hours 1 and mins 15, shown as 1 + short hour + 15
                            // + short min, and 45 gives 45 + min label.
                            status!!.waitTime in 1..59 -> "${status!!.waitTime}${context.getString(R.string.min_label)}"
                            status!!.waitTime >= 60 -> {
                                val hours = status!!.waitTime / 60
                                val mins = status!!.waitTime % 60
                                "${hours}${context.getString(R.string.short_hour)}${mins}${context.getString(R.string.short_min)}"
                            }
                            status!!.waitTime == 0 -> {
                                label = context.getString(R.string.wait_time)
                                "${status!!.waitTime}${context.getString(R.string.min_label)}"
                            }
                            else -> {
                                label = context.getString(R.string.wait_time)
                                displayOrder = WAIT_TIME_DISPLAY_ORDER
                                context.getString(R.string.open)
                            }
                        }
                        uiVisible = true
                    }
                }
                Poi.OperationalStatus.CLOSED -> {
                    Tag().apply {
                        label = context.getString(R.string.sorry)
                        displayOrder = WAIT_TIME_DISPLAY_ORDER
                        valueLabel = context.getString(R.string.closed)
                        uiVisible = true
                    }
                }
                Poi.OperationalStatus.DOWN -> {
                    Tag().apply {
                        label = context.getString(R.string.sorry)
                        displayOrder = WAIT_TIME_DISPLAY_ORDER
                        valueLabel = context.getString(R.string.down)
                        uiVisible = true
                    }
                }

                // No tag is added when there is no operational status.
                Poi.OperationalStatus.NONE -> {
                    null
                }
            }
            // The status tag is added only if tags has no equal Tag yet, so the result depends on
            // Tag's equality.
            if (tag != null && !tags.contains(tag)) {
                tags.add(tag)
            }
            // A missing id becomes the empty string, so all POIs without an id collapse into a
            // single entry in the map below.
            val p = Poi(poi.id ?: "",
                    poi.label,
                    poi.type,
                    null,
                    detailImage ?: Image(),
                    poi.description,
                    null,
                    null,
                    status,
                    null,
                    null,
                    listOf(),
                    listOf(),
                    listOf(),
                    listOf(),
                    null,
                    listOf(),
                    listOf(),
                    poi.details ?: listOf(),
                    tags,
                    position,
                    location,
                    webMapUrl,
                    poi.layoutType,
                    stickerModel,
                    operationalStatus)

            // POIs with the same ID overwrite each other.
            pois[p.id] = p
        }

        // The copy is made from HashMap values, so callers must not rely on the input order.
        return ArrayList(pois.values)
    }

    /**
     * Parses the poi statuses into Pois holding only the id and the status.
     *
     * @param pointOfInterestResults : List<PointOfInterestResult>
     * @return List<Poi>
     */
    private fun parsePoiStatus(pointOfInterestResults: List<PointOfInterestResult>): List<Poi> {
        // Entries with no status are skipped. A wait time that is empty or not an integer becomes
        // -1 and is logged instead of failing, unlike parsePois.
        val pois = ArrayList<Poi>()
        pointOfInterestResults.forEach { it ->
            val poiResultStatus = it.status ?: return@forEach
            val status = Status().apply {
                waitTime = when {
                    TextUtils.isEmpty(poiResultStatus.waitTime) -> -1
                    else -> try {
                        poiResultStatus.waitTime!!.toInt()
                    } catch (e: NumberFormatException) {
                        Log.e(TAG, "parsePoiStatus: wait time is Not an int", e)
                        -1
                    }
                }
                lastChanged = poiResultStatus.lastChanged
            }
            pois.add(Poi(it.id ?: "", status = status, operationalStatus = poiResultStatus.operationalStatus))
        }
        return pois
    }

    @Throws(Exception::class)
    internal fun parseMenus(jsonString: String): List<Menu> {
        val menuList = ArrayList<Menu>()

        val mJsonArray = JsonParser().parse(jsonString).asJsonArray
        val menuSize = mJsonArray.size()
        if (menuSize > 0) {
            for (i: Int in 0 until menuSize) {
                val mJsonMenuObject = mJsonArray[i].asJsonObject
                val menu = Menu()

                menu.title = mJsonMenuObject["intro"].asJsonObject["title"].asString

                val jsonSectionArray = mJsonMenuObject["sections"].asJsonArray
                val productSelectionList = ArrayList<ProductSelection>()
                val sectionSize = jsonSectionArray.size()
                if (sectionSize > 0) {
                    for (j: Int in 0 until sectionSize) {
                        val productSelection = ProductSelection()
                        // Only the first element of each section array is read; any further
                        // elements are ignored.
                        val mSectionObj = jsonSectionArray[j].asJsonArray[0].asJsonObject

                        productSelection.title = mSectionObj["title"].asString
                        val jsonMainSubSection = mSectionObj["sections"].asJsonArray

                        val productList = ArrayList<Product>()
                        val productsSize = jsonMainSubSection.size()
                        if (productsSize > 0) {
                            //there are multiple subsections for the same section that are following the same
                            //pattern. So this for loop below is used to grab all these sub menus elements.
                            for (subSect: Int in 0 until productsSize) {
                                val product = Product()

                                val subSectionObj = jsonMainSubSection[subSect].asJsonObject

                                product.price = subSectionObj["price"].asString
                                product.description = subSectionObj["description"].asString
                                product.title = subSectionObj["title"].asString

                                productList.add(product)


                            }
                        }
                        productSelection.products = productList

                        productSelectionList.add(productSelection)


                    }
                }
                menu.productSelections = productSelectionList
                menuList.add(menu)
            }
        }

        return menuList
    }

    /**
     * For downloading map images into the cache folder.
     * Downloads are keyed to the file name, so callers asking for the same file share one download.
     *
     * @param url URL to download
     * @param fileName filename of downloaded file
     * @return the URI of the successfully downloaded image
     */
    suspend fun downloadMapImage(url: String, fileName: String): URI {
        // Runs on the IO dispatcher. The first caller for a file name registers a deferred,
        // streams the response body into the app cache directory under that name, and completes
        // the deferred with the file URI. A non-success HTTP status or any exception completes it
        // with an error instead. Later callers with the same name just await that deferred, even
        // when their url differs.
        return withContext(Dispatchers.IO) {
            val deferred = deferredMap[fileName]
            if (deferred == null) {
                val completion = CompletableDeferred<URI>()
                deferredMap[fileName] = completion
                val okHttpClient = SharedOkHttpClient.okHttpClient
                val request = Request.Builder().url(url).build()
                try {
                    val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
                    if (response.isSuccessful) {
                        val file = File(context.cacheDir, fileName)
                        val body = response.body!!
                        val source = body.source()
                        // The file is overwritten if it already exists; okio's sink for a File
                        // truncates it.
                        val sink = file.sink()
                        source.readAll(sink)
                        source.close()
                        sink.close()
                        val uri: URI = file.toURI()
                        completion.complete(uri)
                    } else completion.completeExceptionally(NetworkErrorException(request.toString()))
                } catch (e: Exception) {
                    completion.completeExceptionally(e)
                }
                // Awaiting the deferred just completed returns the URI or rethrows the
                // stored exception, so the first caller sees the same outcome as callers
                // sharing the download.
                completion.await()
            } else deferred.await()
        }
    }



    /**
     * Get the url of the most appropriate image for this density.
     * @param sizeMapList - a list of images, each with a resolution (MDPI, HDPI, etc) and a source url.
     * @return image url appropriate for the screen density.
     */
    private fun selectImageUrl(sizeMapList: List<Image>): String? {
        // Resolution names are ordered from lowest to highest density so index arithmetic can walk
        // up or down from the device's bucket.
        val imageSizeLevels = LinkedList<String>()
        imageSizeLevels.add("MDPI")
        imageSizeLevels.add("HDPI")
        imageSizeLevels.add("XHDPI")
        imageSizeLevels.add("XXHDPI")
        imageSizeLevels.add("XXXHDPI")

        val sizeMap = mutableMapOf<String, String>()

        // Images missing a resolution or a src are ignored; a duplicate resolution keeps the last
        // src.
        for (image in sizeMapList) {
            image.resolution?.let { res ->
                image.src?.let { src -> sizeMap[res] = src }
            }
        }

        var imageUrl: String? = null
        val myDensity = density
        // indexOf always finds the bucket, since density returns only names that are in this list.
        var densityCount = imageSizeLevels.indexOf(myDensity)
        // first look in higher densities if possible
        var searchIndex = densityCount
        // The device's own bucket is tried first, then higher ones. For example, on an XHDPI
        // device with only MDPI and XXXHDPI images, the upward walk checks XHDPI and XXHDPI and
        // finds XXXHDPI. With only MDPI, the upward walk finds nothing and the downward walk below
        // returns MDPI. An empty list returns null.
        while (imageUrl == null && searchIndex < imageSizeLevels.size) {
            if (sizeMap.containsKey(imageSizeLevels[searchIndex])) imageUrl = sizeMap[imageSizeLevels[searchIndex]]
            searchIndex++
        }
        // if found nothing, then look at lower densities
        while (imageUrl == null && densityCount >= 0) {
            if (sizeMap.containsKey(imageSizeLevels[densityCount])) imageUrl = sizeMap[imageSizeLevels[densityCount]]
            densityCount--
        }

        return imageUrl
    }

    /**
     * Add bitmap if one doesn't already exist.
     * note: the icon's ID is used as its url.
     *
     * @param iconUrl POI icon url; urls starting with "/" are resolved to a full Thumbor url.
     */
    private fun addIconBitmap(iconUrl: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                val bitmapFromCache: Bitmap? = ImageSaverUtil.loadImageBitmap(context, iconUrl)
                if (bitmapFromCache == null) {
                    val url: String = if (iconUrl.startsWith("/")) {
                        ImageUtils.getFullThumborURL(iconUrl)
                    } else {
                        iconUrl
                    }
                    // The bitmap is decoded straight from the connection stream, and the result is
                    // saved even if decoding returned null.
                    val myImageBitmap: Bitmap? = BitmapFactory.decodeStream((FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as URLConnection).inputStream)
                    ImageSaverUtil.saveImageBitmap(context, myImageBitmap, iconUrl)
                }

            } catch (throwable: Throwable) {
                Log.e(TAG, "Error saving Bitmap = $iconUrl")
            }
        }
    }

    companion object {
        private const val TAG = "MapsDownloadManager"
        private const val DEFAULT_POI_ICON = "ic_marker_alt_24"
        /**
         * Display order given to every operational status tag built in parsePois.
         */
        private const val WAIT_TIME_DISPLAY_ORDER = 0
    }
}
