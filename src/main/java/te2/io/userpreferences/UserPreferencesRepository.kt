/*
 * Fetches, caches and publishes user preference screen flows for the signed-in customer and for
 * venues, and tracks when preference and entitlement prompts should appear. Each get method checks
 * a fetch timestamp in SharedPreferences. If the timestamp has expired, the matching fetch method
 * calls ScreenFlowClient on the IO dispatcher, stores a successful body in a file cache, saves the
 * time and posts it to LiveData. Otherwise the cached copy is read. Timestamp and notification
 * keys carry the app version name, and some also carry the venue id, so a new version starts with
 * empty values. Posting tags clears every cache first and then fetches again. initFields must run
 * before any fetch, because it creates the client and the venue map.
 */
package te2.io.userpreferences

import android.content.Context
import android.util.Log

import androidx.annotation.VisibleForTesting
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.caching.SharedPreferencesCoroutine
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.model.userpreferences.UserPreference
import com.renvodex.te2.core.model.userpreferences.hasBeenAnswered
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import te2.io.userpreferences.models.ScreenFlow
import te2.io.userpreferences.models.UserTag
import te2.io.userpreferences.screen_flow.ScreenFlowVenueCache
import te2.io.userpreferences.service.ScreenFlowClient

object UserPreferencesRepository {

    private const val TAG = "UserPreferencesRepo"

    @VisibleForTesting
    internal var sharedPreferencesCoroutine = SharedPreferencesCoroutine(UserPreferencesModule.application, TAG)

    /**
     * With 15 minutes this is 900,000 ms. A cached screen flow is served until its saved fetch
     * time plus this window has passed.
     */
    private val TIME_TO_FETCH_DATA_MILLIS = TimeUnit.MINUTES.toMillis(15)
    /**
     * This is 86,400,000 ms. After a dismissal, the incomplete preferences notification stays
     * hidden for this long.
     */
    private val TIME_FOR_NOTIFICATION_MILLIS = TimeUnit.HOURS.toMillis(24)

    const val SCREEN_FLOW_QUEUE_KEY = "screen-flow"
    private const val SCREEN_FLOW_CUSTOMER_FETCH_KEY = "screen_flow_customer_fetch_key"
    private const val USER_PREFERENCES_INCOMPLETE_NOTIFICATION = "user_preferences_incomplete_notification"
    private const val USER_PREFERENCES_INCOMPLETE_NOTIFICATION_BADGE = "user_preferences_incomplete_notification_badge"
    private const val USER_ENTITLEMENTS_NOTIFICATION_BADGE = "user_entitlements_notification_badge"

    /**
     * The key joins the module venue id, a fixed text and the app version name. For venue "v1" and
     * version "2.3" it is "v1_screen_flow_venue_fetch_key_2.3", so each venue and each version
     * keeps its own timestamp.
     */
    private fun getFetchTimeScreenFlowVenueKey(): String {
        return "${UserPreferencesModule.venueId}_screen_flow_venue_fetch_key_${UserPreferencesModule.baseModuleConfig.appVersionName}"
    }

    @VisibleForTesting
    internal fun getScreenFlowCustomerFetchKey(): String {
        // The prefix and the version name are joined with no separator, for example
        // "screen_flow_customer_fetch_key2.3". This key does not depend on the venue.
        return "$SCREEN_FLOW_CUSTOMER_FETCH_KEY${UserPreferencesModule.baseModuleConfig.appVersionName}"
    }

    @VisibleForTesting
    internal fun getUserPreferencesIncompleteNotification(): String {
        // Callers append the venue id, so the stored key is prefix + version name + venue id.
        return "$USER_PREFERENCES_INCOMPLETE_NOTIFICATION${UserPreferencesModule.baseModuleConfig.appVersionName}"
    }

    @VisibleForTesting
    internal fun getUserPreferencesIncompleteNotificationBadge(): String {
        return "$USER_PREFERENCES_INCOMPLETE_NOTIFICATION_BADGE${UserPreferencesModule.baseModuleConfig.appVersionName}"
    }

    private fun getUserEntitlementsNotificationBadge(): String {
        return "$USER_ENTITLEMENTS_NOTIFICATION_BADGE${UserPreferencesModule.baseModuleConfig.appVersionName}"
    }

    /**
     * Only the clear methods use this, and it is bound to the module venue at the time initFields
     * last ran. The read and store paths build their own cache for the venue id they are given.
     */
    private lateinit var screenFlowVenueCache: ScreenFlowVenueCache

    /**
     * This is set outside this object and only read by checkForEntitlements, which needs it true
     * before it shows the badge.
     */
    var hasEntitlements = false
    var isRefreshing = false

    /**
     * The client gets the device's default locale as a BCP 47 tag, such as "en-US". Any existing
     * venue map is kept and is only created when it is null. It is set with postValue, so the call
     * can come from any thread, but the value arrives asynchronously.
     */
    private fun initFields() {
        val config = UserPreferencesModule.moduleConfig
        val language: String = Locale.getDefault().toLanguageTag()
        client = ScreenFlowClient(
                config.baseModuleConfig,
                UserPreferencesModule.baseModuleConfig.customerId,
                language)
        // initialize LiveData with empty map dataSource
        venueScreenFlowMapMutableLiveData.postValue(venueScreenFlowMapMutableLiveData.value
                ?: mutableMapOf())
        screenFlowVenueCache = ScreenFlowVenueCache(UserPreferencesModule.application, UserPreferencesModule.venueId)
    }

    /**
     * The map goes from venue id to ScreenFlow. storeScreenFlowVenueCache changes it in place and
     * then posts the same map again so that observers are told.
     */
    internal val venueScreenFlowMapMutableLiveData = object : MutableLiveData<MutableMap<String, ScreenFlow>>() {}

    @VisibleForTesting
    internal val customerScreenFlowMutableLiveData = MutableLiveData<ScreenFlow?>()

    lateinit var client: ScreenFlowClient

    val customerScreenFlowLiveData: LiveData<ScreenFlow?> = customerScreenFlowMutableLiveData
    /**
     * The question list is recomputed only while the LiveData has an active observer. A null
     * customer flow maps to a null list rather than an empty one.
     */
    val customerQuestionsLiveData: LiveData<List<Question>?> =
            Transformations.map(customerScreenFlowMutableLiveData) { screenFlow ->
                if (screenFlow == null) {
                    null
                } else {
                    UserPreferencesModule.convertScreenFlowToQuestions(screenFlow)
                }
            }

    internal val notifyDataSetPluginChangedMutableLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val notifyDataSetPluginChangedLiveData: LiveData<Event<Boolean>> = notifyDataSetPluginChangedMutableLiveData

    private val showNotificationBadgeMutableLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val showNotificationBadgeLiveData: LiveData<Event<Boolean>> =
            showNotificationBadgeMutableLiveData

    /**
     * This holds Event(true) when posting tags fails, Event(false) after the user dismisses the
     * error, and null after a cache clear.
     */
    internal val errorOnPostPreferencesOccurredMutableLiveData: MutableLiveData<Event<Boolean?>?> = MutableLiveData()
    val errorOnPostPreferencesOccurredLiveData: LiveData<Event<Boolean?>?> = errorOnPostPreferencesOccurredMutableLiveData

    /**
     * This is passed to launchPreferencesActivity when the user chooses to complete preferences
     * now.
     */
    @VisibleForTesting
    internal var isBrandLevelPreferences = false

    /**
     * This stays true until a venue get returns a non-null flow, and it goes back to true whenever
     * that call throws. The customer flag below follows the same rule.
     */
    @VisibleForTesting
    internal var isVenueUserPreferencesAPICallEmpty = true
    @VisibleForTesting
    internal var isCustomerUserPreferencesAPICallEmpty = true

    /**
     * Dates are parsed as RFC 3339 strings. nullSafe lets a JSON null date become a null Date
     * instead of failing.
     */
    val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .build()

    val moshiScreenFlowAdapter: JsonAdapter<ScreenFlow> = moshi.adapter(ScreenFlow::class.java)

    /**
     * This SharedPreferences file holds the fetch timestamps, the notification dismissal times and
     * the entitlements badge flag.
     */
    private var sharedPreferences = UserPreferencesModule.application.getSharedPreferences(TAG, Context.MODE_PRIVATE)

    @VisibleForTesting
    internal val screenFlowCustomerCache = ScreenFlowCustomerCache(UserPreferencesModule.application)

    /**
     * This init block has to stay below the property initializers it uses. Kotlin runs object
     * initializers in textual order, so venueScreenFlowMapMutableLiveData would still be null if
     * initFields ran earlier.
     */
    init {
        initFields()
    }

    /**
     * It sets LiveData values directly, so it must run on the main thread. Removing the customer
     * fetch time makes the next customer get go to the server. The notification keys are removed
     * only for the current venue, and the entitlements flag is kept.
     */
    fun clearCache() {
        Log.d(TAG, "clearCache")

        screenFlowCustomerCache.clearCache()
        customerScreenFlowMutableLiveData.value = null
        errorOnPostPreferencesOccurredMutableLiveData.value = null

        sharedPreferences.edit {
            remove(getScreenFlowCustomerFetchKey())
            remove(getUserPreferencesIncompleteNotification() + UserPreferencesModule.venueId)
            remove(getUserPreferencesIncompleteNotificationBadge() + UserPreferencesModule.venueId)
        }

        clearCacheScreenFlowVenueCache()
    }

    /**
     * This does the same work as clearCache from a coroutine. It does storage work on IO and
     * switches to Main only for the direct LiveData writes.
     */
    suspend fun clearCacheAsync() = withContext(Dispatchers.IO) {
        Log.d(TAG, "clearCacheAsync")

        screenFlowCustomerCache.clearCache()
        withContext(Dispatchers.Main) {
            customerScreenFlowMutableLiveData.value = null
            errorOnPostPreferencesOccurredMutableLiveData.value = null
        }

        sharedPreferencesCoroutine.remove(getScreenFlowCustomerFetchKey())
        sharedPreferencesCoroutine.remove(getUserPreferencesIncompleteNotification() + UserPreferencesModule.venueId)
        sharedPreferencesCoroutine.remove(getUserPreferencesIncompleteNotificationBadge() + UserPreferencesModule.venueId)

        clearCacheScreenFlowVenueCacheAsync()
    }

    /**
     * Only the current venue's cache file and timestamp are dropped. The in-memory map is replaced
     * with an empty one for all venues.
     */
    private fun clearCacheScreenFlowVenueCache() {
        Log.d(TAG, "clearCacheScreenFlowVenueCache")

        screenFlowVenueCache.clearCache()
        venueScreenFlowMapMutableLiveData.postValue(mutableMapOf())
        sharedPreferences.edit {
            remove(getFetchTimeScreenFlowVenueKey())
        }
    }

    @VisibleForTesting
    internal suspend fun clearCacheScreenFlowVenueCacheAsync() {
        Log.d(TAG, "clearCacheScreenFlowVenueCache")

        screenFlowVenueCache.clearCache()
        withContext(Dispatchers.Main) {
            venueScreenFlowMapMutableLiveData.postValue(mutableMapOf())
        }

        sharedPreferencesCoroutine.remove(getFetchTimeScreenFlowVenueKey())
    }

    /**
     * This skips the freshness checks and always fetches. If the customer fetch (multi-venue only)
     * throws, it returns before the venue fetch runs. A failure in the venue fetch is only
     * printed.
     */
    suspend fun refreshCache() {
        Log.d(TAG, "refreshCache")
        isRefreshing = true

        try {
            if (UserPreferencesModule.moduleConfig.isMultiVenue) {
                fetchScreenFlowsByCustomerAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            fetchScreenFlowsByVenueAsync(UserPreferencesModule.venueId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This rebuilds the client and the venue cache for the module's current venue and locale. The
     * venue map already in memory is kept.
     */
    fun onVenueChanged(venueId: String) {
        initFields()
    }

    /*
     * Customer screen flows
     */

    suspend fun getScreenFlowsByCustomerAsync(): ScreenFlow? {
        Log.d(TAG, "getScreenFlowsByCustomerAsync")
        // If the last fetch was at 1,000,000 ms and it is now 1,800,000 ms, then 1,900,000 is not
        // less than 1,800,000, so the cache is read. At 2,000,000 ms the server is called. A
        // missing key reads as 0, so a first run always fetches.
        val screenFlow = try {
            if (needFetchScreenFlowCustomerData()) {
                fetchScreenFlowsByCustomerAsync()
            } else {
                readScreenFlowCustomerCacheAsync()
            }
        } catch (exception: Exception) {
            isCustomerUserPreferencesAPICallEmpty = true
            throw exception
        }
        // A null result from either path marks the customer call as empty. The flag was already
        // set to true on an exception before it is rethrown.
        isCustomerUserPreferencesAPICallEmpty = screenFlow == null
        return screenFlow
    }

    @VisibleForTesting
    internal suspend fun fetchScreenFlowsByCustomerAsync(): ScreenFlow? {
        // The body is returned even when the response is not successful. Only a successful,
        // non-null body updates the cache and the fetch time. Exceptions from the client reach the
        // caller.
        return withContext(Dispatchers.IO) {
            val response = client.getScreenFlowsByCustomer()
            val screenFlow = response.body()
            if (response.isSuccessful && screenFlow != null) {
                storeScreenFlowCustomerCache(screenFlow)
                saveFetchTimeScreenFlowCustomer(System.currentTimeMillis())
            }
            screenFlow
        }
    }

    /**
     * The cache is read on the caller's dispatcher. The result is also pushed into the customer
     * LiveData on Main, so cached reads notify observers the same way fetches do.
     */
    private suspend fun readScreenFlowCustomerCacheAsync(): ScreenFlow? {
        val screenFlow = screenFlowCustomerCache.getData()
        withContext(Dispatchers.Main) {
            customerScreenFlowMutableLiveData.value = screenFlow
        }
        return screenFlow
    }

    internal fun storeScreenFlowCustomerCache(data: ScreenFlow) {
        screenFlowCustomerCache.storeData(data)
        // postValue is used so the IO-dispatcher fetch can call this.
        customerScreenFlowMutableLiveData.postValue(data)
    }

    private fun needFetchScreenFlowCustomerData(): Boolean {
        return (customerLastFetchTime() + TIME_TO_FETCH_DATA_MILLIS) < System.currentTimeMillis()
    }

    private fun customerLastFetchTime(): Long {
        return sharedPreferences.getLong(getScreenFlowCustomerFetchKey(), 0L)
    }

    internal fun saveFetchTimeScreenFlowCustomer(currentTime: Long) {
        sharedPreferences.edit { putLong(getScreenFlowCustomerFetchKey(), currentTime) }
    }

    /*
     * Venue specific screen flows
     */

    suspend fun getScreenFlowsByVenueAsync(venueId: String): ScreenFlow? {
        Log.d(TAG, "getScreenFlowsByVenueAsync")

        val screenFlow = try {
            // The only timestamp kept belongs to the module venue. Any other venue id skips the
            // freshness check and always goes to the server.
            if (venueId != UserPreferencesModule.venueId || needFetchScreenFlowVenueDataAsync()) {
                Log.d(TAG, "fetching ScreenFlowsByVenue from server")
                fetchScreenFlowsByVenueAsync(venueId)
            } else {
                Log.d(TAG, "fetching ScreenFlowsByVenue from cache")
                readScreenFlowVenueCacheAsync(venueId)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            isVenueUserPreferencesAPICallEmpty = true
            throw exception
        }

        isVenueUserPreferencesAPICallEmpty = screenFlow == null
        return screenFlow
    }

    @VisibleForTesting
    internal suspend fun fetchScreenFlowsByVenueAsync(venueId: String): ScreenFlow? {
        // Apart from storing, this saves no fetch time of its own. That is done inside
        // storeScreenFlowVenueCache.
        return withContext(Dispatchers.IO) {
            val response = client.getScreenFlowsByVenue(venueId)
            val screenFlow = response.body()
            if (response.isSuccessful && screenFlow != null) {
                storeScreenFlowVenueCache(screenFlow, venueId)
            }
            screenFlow
        }
    }

    /**
     * A new cache object is created for the requested venue, so the read does not depend on the
     * venue held in screenFlowVenueCache.
     */
    private suspend fun readScreenFlowVenueCacheAsync(venueId: String): ScreenFlow? {
        return withContext(Dispatchers.IO) {
            ScreenFlowVenueCache(UserPreferencesModule.application, venueId).getData()
        }
    }

    internal fun storeScreenFlowVenueCache(data: ScreenFlow, venueId: String) {
        // The data goes to the cache of the given venue, but the fetch time is saved under the
        // module venue's key whatever venueId is.
        val screenFlowVenueCache = ScreenFlowVenueCache(UserPreferencesModule.application, venueId)
        screenFlowVenueCache.storeData(data)

        saveFetchTimeScreenFlowVenue(System.currentTimeMillis())
        // postValue because this is a background thread
        venueScreenFlowMapMutableLiveData.value!!.put(venueId, data)
        venueScreenFlowMapMutableLiveData.postValue(venueScreenFlowMapMutableLiveData.value)
    }

    private suspend fun needFetchScreenFlowVenueDataAsync(): Boolean {
        return withContext(Dispatchers.IO) {
            needFetchScreenFlowVenueData()
        }
    }

    /**
     * The cache also counts as stale when the customer was fetched after the venue. With a venue
     * fetch at 5,000 ms and a customer fetch at 6,000 ms, this returns true even inside the
     * 15-minute window, because 5,000 < 6,000.
     */
    internal fun needFetchScreenFlowVenueData(): Boolean {
        val lastFetchTimeVenue = sharedPreferences.getLong(getFetchTimeScreenFlowVenueKey(), 0L)
        val currentTime = System.currentTimeMillis()
        Log.d(TAG, "lastFetch = $lastFetchTimeVenue current time = $currentTime current - last = ${currentTime - lastFetchTimeVenue}")
        val cacheExpired = (lastFetchTimeVenue + TIME_TO_FETCH_DATA_MILLIS) < currentTime
        Log.d(TAG, "TIME_TO_FETCH_DATA_MILLIS = ${TIME_TO_FETCH_DATA_MILLIS} cacheExpired = $cacheExpired")
        // if the customer has been fetched since the last venue fetch then update
        return cacheExpired || lastFetchTimeVenue < customerLastFetchTime()
    }

    private fun saveFetchTimeScreenFlowVenue(currentTime: Long) {
        Log.d(TAG, "saveFetchTimeScreenFlowVenue current time = $currentTime")
        sharedPreferences.edit { putLong(getFetchTimeScreenFlowVenueKey(), currentTime) }
    }

    /*
     * Posting Preferences
     */

    @VisibleForTesting
    internal suspend fun postUserTags(tags: List<UserTag>) {
        // Any non-successful response becomes an exception that carries the HTTP code, so the
        // caller's catch handles it.
        val userTagsResponse = client.postUserTags(tags)
        if (!userTagsResponse.isSuccessful)
            throw Exception("response is not successful ${userTagsResponse.code()}")
    }

    /**
     * The order is post, then clear, then fetch, so that fresh answers replace cached flows and
     * timestamps. With multiple venues, the customer fetch runs at the same time as the venue
     * fetch, and the customer flow is returned. With one venue, the venue flow is returned, and a
     * null body throws through !!. Every failure posts Event(true) to the error LiveData and is
     * rethrown.
     */
    suspend fun postUserTagsAndRefreshCache(tags: List<UserTag>, venueId: String?): ScreenFlow? = withContext(Dispatchers.IO) {
        Log.d(TAG, "postUserTagsAndRefreshCache")
        try {
            postUserTags(tags)
            clearCacheAsync()

            val currentVenueId = UserPreferencesModule.venueId
            val refreshVenueId = venueId ?: currentVenueId

            if (UserPreferencesModule.moduleConfig.isMultiVenue) {
                val fetchScreenFlowsByCustomer = async { fetchScreenFlowsByCustomerAsync() }
                fetchScreenFlowsByVenueAsync(refreshVenueId)
                fetchScreenFlowsByCustomer.await()
            } else {
                // Just verify a valid venue screen flow was sent back if single venue
                fetchScreenFlowsByVenueAsync(currentVenueId)!!
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            errorOnPostPreferencesOccurredMutableLiveData.postValue(Event(true))
            throw exception
        }
    }

    /*
     * Notification information
     */

    fun shouldShowIncompletePreferencesNotification(): Boolean {
        // A missing key reads as 0, so the notification shows until its first dismissal. After a
        // dismissal at time t, it shows again only once t + 86,400,000 ms has passed.
        val lastFetch = sharedPreferences.getLong(getUserPreferencesIncompleteNotification() + UserPreferencesModule.venueId, 0L)
        return (lastFetch + TIME_FOR_NOTIFICATION_MILLIS) < System.currentTimeMillis()
    }

    private fun saveIncompletePreferencesNotificationDismissTime(currentTime: Long) {
        sharedPreferences.edit {
            putLong(getUserPreferencesIncompleteNotification() + UserPreferencesModule.venueId, currentTime)
        }
    }

    /**
     * Choosing to complete now opens the preferences screen without saving a dismissal time, so
     * the notification can still show later. Only a plain dismissal starts the 24-hour wait.
     */
    fun incompleteUserPreferencesDismissed(completeNowClicked: Boolean, activityContext: Context) {
        if (completeNowClicked) {
            UserPreferencesAnalytics.reportCompletePreferencesNowClicked()
            UserPreferencesModule.launchPreferencesActivity(activityContext, isBrandLevelPreferences)
        } else {
            UserPreferencesAnalytics.reportCompletePreferencesNotificationDismissClicked()
            saveIncompletePreferencesNotificationDismissTime(System.currentTimeMillis())
        }
    }

    /**
     * After a sign-in: the signed-in user's preference data is fetched fresh and the entitlements
     * badge is checked again.
     */
    suspend fun loadFee(context: Context) {
        refreshCache()
        // refreshCache catches its own exceptions, so the entitlements check runs even when both
        // fetches fail.
        checkForEntitlements()
    }

    /**
     * Once this is set for a venue and app version, checkForEntitlements never posts the badge for
     * them again.
     */
    fun setHasSeenEntitlementsNotification() {
        sharedPreferences.edit {
            putBoolean(getUserEntitlementsNotificationBadge() + UserPreferencesModule.venueId, true)
        }
    }

    fun checkForEntitlements() {
        if (!sharedPreferences.getBoolean(getUserEntitlementsNotificationBadge() + UserPreferencesModule.venueId, false) && hasEntitlements)
            showNotificationBadgeMutableLiveData.postValue(Event(true))
    }

    /**
     * An empty venue id returns false without a network call. Any failure is printed and recorded
     * in Crashlytics and then reported as false, so an error counts as having no unanswered
     * questions.
     */
    suspend fun hasUnansweredQuestions(venueId: String): Boolean {
        if (venueId.isEmpty())
            return false
        try {
            val venueScreenFlow = getScreenFlowsByVenueAsync(venueId)
            val venueQuestions = UserPreferencesModule.convertScreenFlowToQuestions(venueScreenFlow)

            val questionsUnanswered = venueQuestions.any { !it.hasBeenAnswered() }

            if (questionsUnanswered)
                return true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return false
    }

    fun errorOnPostPreferencesDismissed() {
        errorOnPostPreferencesOccurredMutableLiveData.postValue(Event(false))
    }

    suspend fun isUserSignedIn(): Boolean {
        return UserPreferencesModule.authManager.isUserSignedInAsync()
    }

    /**
     * This uses the cache while it is inside the 15-minute window. An exception is reported as
     * false instead of being thrown.
     */
    suspend fun customerPreferencesExist(): Boolean {
        return try {
            getScreenFlowsByCustomerAsync() != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Each question gives one entry, even when none of its answers is selected. In that case the
     * subtitle is the R.string.none text. With answers A and C selected, the loop builds "A, C, "
     * and the substring drops the trailing ", " to give "A, C". That substring is only reached
     * when at least one answer is selected, so the string is always at least two characters long.
     * A null list gives an empty result.
     */
    fun formatUserPreferencesList(questions: List<Question>?, context: Context): List<UserPreference> {
        val answeredQuestions = mutableListOf<UserPreference>()
        questions?.let { list ->
            for (question in list) {
                val noAnswerSelected = question.answers.none { it.isSelected }
                val selectedItemsListString = if (noAnswerSelected) context.getString(R.string.none) else {
                    var selectedAnswersCsv = ""
                    for (answer in question.answers) {
                        if (answer.isSelected)
                            selectedAnswersCsv += "${answer.label}, "
                    }
                    selectedAnswersCsv.substring(0, selectedAnswersCsv.length - 2)
                }
                answeredQuestions.add(UserPreference(title = question.title, subTitle = selectedItemsListString, question = question))
            }
        }
        return answeredQuestions
    }

}
