/*
 * Builds the info screen's category list and resolves each link into displayable content for the
 * current venue. fetchCategories gets the venue, tries the cached module list, and otherwise
 * downloads modules and caches them with a TTL from the response headers. parseCategories then
 * groups the modules into categories. fetchLinkDetails turns one chosen link into a Link: some ids
 * are built locally, some come from cache, and the rest are downloaded and parsed with Moshi.
 * Venue data and push tokens come from the configured InfoModuleInteractor, and InfoModuleCache is
 * keyed by the venue set through setCurrentVenue or onVenueInitialized.
 */
package com.renvodex.android.te2.infos.dataprovider

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvodex.android.te2.infos.InfoModule
import com.renvodex.android.te2.infos.R
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.RequestDataCallback
import com.renvodex.te2.core.api.app.AppRetrofitWebService
import com.renvodex.te2.core.api.venue.VenueRetrofitWebService
import com.renvodex.te2.core.caching.CacheUtils
import com.renvodex.te2.core.model.AppLink
import com.renvodex.te2.core.model.EmailLink
import com.renvodex.te2.core.model.HoursLink
import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Info
import com.renvodex.te2.core.model.InfoCategory
import com.renvodex.te2.core.model.InfoDetailItem
import com.renvodex.te2.core.model.InfoEmailDetailItem
import com.renvodex.te2.core.model.InfoLink
import com.renvodex.te2.core.model.InfoLinkData
import com.renvodex.te2.core.model.Intro
import com.renvodex.te2.core.model.Link
import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.model.Section
import com.renvodex.te2.core.model.TestDevice
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.VenueDetail
import com.renvodex.te2.core.model.WebLink
import com.renvodex.te2.core.model.openinghours.InfoOpeningHoursItem
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class InfoDataProvider(val config: InfoModuleConfig) : InfoModuleInteractor {
    var isInVenue = false
    internal val context: Context
    private val userId: String?
    private var currentVenue: String
    /**
     * Public venue id, set separately from currentVenue and changed only by setCurrentVenueId.
     */
    var venueId: String
        private set
    private val appWebService: AppRetrofitWebService
    private val venueWebService: VenueRetrofitWebService
    /**
     * Every call that needs venue data or a push token is delegated to this interactor.
     */
    private var infoModuleInteractor: InfoModuleInteractor
    internal val infoModuleCache: InfoModuleCache
    private var sharedPreferences: SharedPreferences

    /**
     * Rebuilt on each access, with one section holding the app version. For version "2.1" and
     * build "45" the description is "2.1 (45)"; with an empty build number it is just "2.1".
     */
    private val aboutTheAppDetailItem: InfoDetailItem
        get() {
            val infoDetailItem = InfoDetailItem()
            val sectionList = ArrayList<Section>()
            val section = Section()
            section.title = context.getString(R.string.app_version)
            val version: String? = config.baseSettings.appVersionName
            val buildNumber: String = config.appBuildNumber
            section.description = if (!TextUtils.isEmpty(buildNumber)) "$version ($buildNumber)" else version
            sectionList.add(section)
            infoDetailItem.sections = sectionList
            return infoDetailItem
        }

    init {
        context = config.baseSettings.application
        userId = config.baseSettings.appUserId
        this.currentVenue = config.baseSettings.venueId
        venueId = config.baseSettings.venueId
        appWebService = AppRetrofitWebService(config.baseSettings.baseUrl, config.baseSettings.interceptor)
        venueWebService = VenueRetrofitWebService(config.baseSettings.baseUrl, config.baseSettings.interceptor)
        infoModuleInteractor = config.infoModuleInteractor
        infoModuleCache = InfoModuleCache(config)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Registers this provider with the InfoModule singleton, which requires the configured
        // application context to be an Application instance.
        InfoModule.getInstance(context as Application).setInfoDataProvider(this)
    }

    /**
     * Updates the request venue and the cache's venue key together so cached data stays matched to
     * the venue.
     */
    fun setCurrentVenue(venueId: String) {
        this.currentVenue = venueId
        infoModuleCache.setVenueId(venueId)
    }

    fun onVenueInitialized(venue: Venue) {
        currentVenue = venue.id
        infoModuleCache.setVenueId(venue.id)
    }

    /**
     * Returns null when no module set id is configured or the venue cannot be fetched. A failed
     * cache read resumes with its exception, so that error reaches the caller.
     */
    suspend fun fetchCategories(): List<InfoCategory>? {
        val moduleSetId = config.defaultModuleSetId ?: return null
        val venue: Venue = fetchVenueInfo(currentVenue) ?: return null

        // attempt to grab the data from the cache
        val cachedModulesListTask = infoModuleCache.getCachedModulesListTask(moduleSetId)
        // Bridges the cache Task into the coroutine by suspending until the Task completes, then
        // resuming with its result or its exception.
        val cachedModules: List<Module>? = suspendCoroutine { continuation ->
            cachedModulesListTask.addOnCompleteListener {
                if (cachedModulesListTask.isSuccessful) continuation.resume(cachedModulesListTask.result)
                else continuation.resumeWithException(cachedModulesListTask.exception!!)
            }
        }
        // if there is cached data, we will get categories from there
        if (cachedModules != null) return parseCategories(cachedModules, venue)

        // if no cached data, try to go to the server
        return if (moduleSetId == "") {
            // use default module set if the module set ID in config is empty
            downloadDefaultCategories(venue)
        } else {
            // download using the module set ID provided
            try {
                // Only this by-id download is wrapped, so any exception here becomes a null
                // result.
                downloadCategoriesByModuleId(venue, moduleSetId)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Caches the module list under the empty key, which is the key a later fetchCategories reads
     * when the configured module set id is empty.
     */
    private suspend fun downloadDefaultCategories(venue: Venue): List<InfoCategory>? {
        val modulesResponse = appWebService.getDefaultVenueModules(currentVenue)
        val modulesList = modulesResponse?.first
        val headers = modulesResponse?.second
        if (modulesList != null) {
            // cache the api response that returned a list of modules
            val maxAge: Long = CacheUtils.extractTtl(headers ?: emptyMap())
            infoModuleCache.cacheModules("", modulesList, maxAge)
            return parseCategories(modulesList, venue)
        }
        return null
    }

    private suspend fun downloadCategoriesByModuleId(venue: Venue, moduleId: String): List<InfoCategory>? {
        val modulesResponse = appWebService.getVenueModules(currentVenue, moduleId)
        val modulesList = modulesResponse?.first
        val headers = modulesResponse?.second
        if (modulesList != null) {
            // cache the api response that returned a list of modules
            val maxAge: Long = CacheUtils.extractTtl(headers ?: emptyMap())
            infoModuleCache.cacheModules(moduleId, modulesList, maxAge)
            return parseCategories(modulesList, venue)
        }
        return null
    }

    /**
     * Runs on the Default dispatcher and walks the modules in order. A "separator" module opens a
     * new category named by its label. About and web hours modules are added to the open category
     * as links. Every other module is matched by id to a venue detail, whose description is used
     * as the link URL. Modules that come before any separator open a category named after the
     * first such module's label.
     */
    private suspend fun parseCategories(modules: List<Module>, venue: Venue): List<InfoCategory> {
        return withContext(Dispatchers.Default) {
            val infoCategories: ArrayList<InfoCategory> = ArrayList()
            val venueDetails: List<VenueDetail?>? = venue.details
            var category: InfoCategory? = null
            for (module in modules) {
                if (CATEGORY_SEPARATOR == module.id) {
                    category = InfoCategory(module.label)
                    infoCategories.add(category)
                }
                else if (module.id == ID_ABOUT_THE_APP || module.id == ID_ES_ABOUT_THE_APP || module.id == ID_WEB_HOURS_DIRECTIONS) {
                    val linkData = InfoLinkData(module.id ?: "", module.label ?: "", module.url)
                    if (category == null) {
                        category = InfoCategory(module.label ?: "")
                        infoCategories.add(category)
                    }
                    // For example, modules [info_about, separator "Help", X] give a category
                    // labelled like info_about holding that link, then a category "Help".
                    category.infoLinkData += linkData
                } else if (venueDetails != null) {
                    val detail = venueDetails.firstOrNull { det -> det?.id == module.id }
                    if (detail != null) {
                        val linkData: InfoLinkData = InfoLinkData(detail.id ?: "", detail.label ?: "", detail.description)

                        // The category is created before the URL check, so it can stay empty if
                        // the detail has no description.
                        if (category == null) {
                            category = InfoCategory(module.label ?: "")
                            infoCategories.add(category)
                        }
                        if (!linkData.url.isNullOrEmpty()) category.infoLinkData += linkData
                    }
                }
            }
            if (category != null && !infoCategories.contains(category)) {
                infoCategories.add(category)
            }
            infoCategories
        }
    }

    /**
     * Checks run in this order. About ids are built locally, hours ids return an empty HoursLink,
     * and cue audio becomes an AppLink. Any URL not starting with "https:", including a null URL,
     * becomes an uncached WebLink. Only https links reach the cache and then the download.
     */
    suspend fun fetchLinkDetails(infoLinkData: InfoLinkData): Link? {
        if (infoLinkData.id == ID_ABOUT_THE_APP || infoLinkData.id == ID_ES_ABOUT_THE_APP) return parseLinkInfo(infoLinkData, aboutTheAppDetailItem)
        else if (infoLinkData.id == ID_HOURS || infoLinkData.id == ID_WEB_HOURS_DIRECTIONS) return HoursLink()
        else if (infoLinkData.id == ID_CUE_AUDIO) return AppLink(infoLinkData.url)
        else if (infoLinkData.url?.startsWith("https:") != true) return WebLink(infoLinkData.id, infoLinkData.label, null, infoLinkData.url)

        val cachedLink = infoModuleCache.getCachedLink(infoLinkData.id)
        if (cachedLink != null) return cachedLink

        return downloadLinkDetails(infoLinkData)
    }

    /**
     * Runs on the IO dispatcher. The url is asserted non-null, which fetchLinkDetails ensures by
     * only passing https URLs.
     */
    private suspend fun downloadLinkDetails(infoLinkData: InfoLinkData): Link? {
        return withContext(Dispatchers.IO) {
            var link: Link? = null

            val client: OkHttpClient = SharedOkHttpClient.okHttpClient

            val request = Request.Builder().url(infoLinkData.url!!).build()

            // Ids with the "info_web_" prefix are cached as WebLinks with maxAge 0 and never
            // fetched.
            if (isWebLink(infoLinkData.id)) {
                link = WebLink(infoLinkData.id, infoLinkData.label, null, infoLinkData.url)
                infoModuleCache.cacheLink(link, 0)
            } else {
                try {
                    // Runs the call through the Firebase Performance wrapper so the request is
                    // measured.
                    val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
                    // The RFC 3339 adapter lets Date fields in the JSON be parsed, and nullSafe
                    // lets them be null.
                    val moshi = Moshi.Builder()
                            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                            .build()
                    if (response.isSuccessful) {
                        when (infoLinkData.id) {
                            // Report ids parse into InfoEmailDetailItem, which parseLinkInfo turns
                            // into an EmailLink.
                            ID_INFO_REPORT -> {
                                val adapter = moshi.adapter(InfoEmailDetailItem::class.java)
                                link = parseLinkInfo(infoLinkData, adapter.fromJson(response.body!!.string()))
                            }
                            ID_HOURS -> {
                                val adapter = moshi.adapter(InfoOpeningHoursItem::class.java)
                                link = parseLinkInfo(infoLinkData, adapter.fromJson(response.body!!.string()))
                            }
                            else -> {
                                // Other ids are only logged to Crashlytics and leave link null.
                                val crashlytics = FirebaseCrashlytics.getInstance()
                                crashlytics.log("downloadLinkDetails infoLinkData.id = ${infoLinkData.id}")
                            }
                        }
                        if (link != null) infoModuleCache.cacheLink(link, 0)
                    }
                    if (link != null) infoModuleCache.cacheLink(link, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            link
        }
    }

    /**
     * An email item becomes an EmailLink with its recipient and subject. Anything else, including
     * null, becomes an InfoLink whose sections map to Info entries, with subsections going one
     * level deep.
     */
    internal fun parseLinkInfo(infoLinkData: InfoLinkData, infoDetailItem: InfoDetailItem?): Link {
        var link: Link

        if (infoDetailItem is InfoEmailDetailItem) {
            link = EmailLink(infoLinkData.id, infoDetailItem.label, null,
                    infoDetailItem.to, null, infoDetailItem.subject, null)
        } else {
            val intro: Intro? = infoDetailItem?.intro
            val infoList = ArrayList<Info>()
            val sectionList: List<Section>? = infoDetailItem?.sections
            // One Image is shared by the whole link. Its url ends up as the last image of the last
            // section that has images; for sections with images [a, b] and [c] the url is c.
            val image = Image()
            if (sectionList != null) {
                for (sec in sectionList) {
                    val info = Info()
                    info.title = sec.title
                    // Description takes precedence; text is used only when description is null.
                    if (sec.description == null) info.body = sec.text
                    else info.body = sec.description

                    val images = sec.images
                    if (!images.isNullOrEmpty()) image.url = images[images.size - 1].src

                    val subSections = sec.sections
                    if (!subSections.isNullOrEmpty()) {
                        val subInfos = ArrayList<Info>()
                        for (ssec in subSections) {
                            val subInfo = Info()
                            subInfo.title = ssec.title
                            if (ssec.description == null) subInfo.body = ssec.text
                            else subInfo.body = ssec.description
                            subInfos.add(subInfo)
                        }
                        info.infos = subInfos
                    }

                    infoList.add(info)
                }
            }

            link = InfoLink(infoLinkData.id, infoLinkData.label, intro?.description ?: null, image, infoList)
        }
        return link
    }

    /**
     * Delegates to the configured interactor.
     */
    override fun fetchPushToken(): Task<String?> {
        return infoModuleInteractor.fetchPushToken()
    }

    /**
     * Delegates to the configured interactor.
     */
    override suspend fun fetchVenueInfo(): Venue? {
        return infoModuleInteractor.fetchVenueInfo()
    }

    /**
     * Delegates to the configured interactor.
     */
    override suspend fun fetchVenueInfo(venueId: String): Venue? {
        return infoModuleInteractor.fetchVenueInfo(venueId)
    }

    fun setCurrentVenueId(venueId: String) {
        this.venueId = venueId
    }

    /**
     * Prefix test on "info_web_", so ID_CUE_AUDIO and ID_WEB_HOURS_DIRECTIONS also count as web
     * links.
     */
    internal fun isWebLink(id: String): Boolean {
        return id.startsWith(WEB)
    }

    /**
     * Gets the push token first, then registers this device for the current venue only. On success
     * the result is given the app id, user id and each moduleInfo entry before reaching
     * dataCallback. A token failure and a request failure both go to onError.
     */
    fun registerTestDevice(dataCallback: DataCallback<TestDevice>) {
        val venueList: MutableList<String> = ArrayList()
        venueList.add(currentVenue)
        fetchPushToken().addOnSuccessListener { token ->
            val deviceId = config.baseSettings.appUserId
            venueWebService.setUpTestDevice(deviceId, token, venueList,
                    object : RequestDataCallback<TestDevice> {
                        override fun onSuccess(testDevice: TestDevice, responseHeaders: Map<String, String>) {
                            testDevice.appId = config.baseSettings.appId
                            testDevice.appUserId = config.baseSettings.appUserId
                            for ((key, value) in config.moduleInfo) {
                                testDevice.addLibraryInfo(key, value)
                            }
                            dataCallback.onData(testDevice)
                        }

                        override fun onFailure(throwable: Throwable) {
                            dataCallback.onError(throwable)
                        }
                    })
        }.addOnFailureListener { exception -> dataCallback.onError(exception) }
    }

    companion object {
        /**
         * Shared prefix that isWebLink checks; ids built from it are treated as web links.
         */
        private const val WEB = "info_web_"
        const val ID_HOURS = "info_hours"
        private const val ID_CUE_AUDIO = WEB + "cue_audio"
        const val ID_WEB_HOURS_DIRECTIONS = WEB + "hours_directions"
        private const val ID_INFO_REPORT = "info_report"

        // non-hyperlink set ids used by provider
        private const val ID_ABOUT_THE_APP = "info_about"
        private const val ID_ES_ABOUT_THE_APP = "info_es_about"

        /**
         * Module id that starts a new category in parseCategories.
         */
        private const val CATEGORY_SEPARATOR = "separator"
    }
}
