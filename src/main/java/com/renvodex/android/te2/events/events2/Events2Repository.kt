/*
 * Loads the events of the current venue from a REST client or a per-venue local cache, turns them
 * into CompleteEvent lists with points of interest attached, and exposes them through LiveData,
 * Tasks and suspend functions. Fetch timestamps live in SharedPreferences under keys built from
 * the venue id: the events list is refetched after one hour and the categories after one day,
 * otherwise the cache is read. Requests for dates outside the cached-day window go to a per-date
 * endpoint, and the most recent of those results is kept as a date plus Deferred or Task pair for
 * reuse. initFields must have run before any loading, because the client, caches and keys are
 * lateinit and are only set there, on first use of the object and on each venue change.
 */
package com.renvodex.android.te2.events.events2

import android.content.SharedPreferences
import android.location.Location
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.renvodex.android.te2.events.BuildConfig
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.events2.rest.Events2ApiResponse
import com.renvodex.android.te2.events.events2.rest.Events2CategoriesApiResponse
import com.renvodex.android.te2.maps.sdk.exception.CannotReachDestinationException
import com.renvodex.te2.core.extensions.isSameDayOrAfter
import com.renvodex.te2.core.extensions.isSameDayOrBefore
import com.renvodex.te2.core.extensions.toDeviceTimeZoneGregorieanCalendar
import com.renvodex.te2.core.extensions.toTimeZonedGregorianCalendar
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Venue
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object Events2Repository {

    private const val TAG = "Events2Repository"
    /**
     * 3,600,000 ms; needFetchListData treats the events list as stale once this much time has
     * passed since the last successful fetch.
     */
    internal val ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
    /**
     * 86,400,000 ms; the staleness limit for the category data.
     */
    private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)

    /**
     * Each suffix is appended to the venue id, so a venue id of v1 gives the key
     * v1_events_fetch_time, and each venue keeps its own fetch times.
     */
    private const val FETCH_TIME_EVENTS_KEY_SUFFIX = "_events_fetch_time"
    private const val FETCH_TIME_EVENT_CATEGORY_KEY_SUFFIX = "_event_category_fetch_time"

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var client: Events2RetrofitClient
    private lateinit var eventsCache: EventsCache
    private lateinit var eventCategoryCache: EventCategoryCache

    private lateinit var FETCH_TIME_EVENTS_KEY: String //will be reassigned according to venueId
    private lateinit var FETCH_TIME_EVENT_CATEGORY_KEY: String //will be reassigned according to venueId

    /**
     * Holds the last events response read from the cache; clearData drops it on a venue change.
     */
    private var eventsData: Events2ApiResponse? = null
    /**
     * Holds the category response once it has been read from the cache, so readCategoryCache reads
     * the cache only once per venue.
     */
    private var eventCategoryData: Events2CategoriesApiResponse? = null
    /**
     * The last per-date request started by updateEventsByDateLiveDataAsync; getEventById also
     * awaits it when the full list lacks an event.
     */
    internal var completedEvents2ByDateDeferredPair: DateDeferredPair? = null
    private var completedEvents2ByDateTaskPair: DateTaskPair? = null

    /**
     * Defaults to 14 and is replaced by config.dayLimit in initFields. It is sent with the list
     * fetch and is the window, in whole days from now, inside which getEventsListByDayAsync
     * filters the full list instead of asking the per-date endpoint.
     */
    private var numberOfCachedDays: Int = 14

    var eventNameToChooseMultiplePoi: String = ""

    /**
     * Runs on first access to the object, so Events2Module.application and its config must already
     * be set by then.
     */
    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Events2Module.application)
        initFields()
    }

    /**
     * Data is cleared before the fields are rebuilt, so nothing loaded for the previous venue is
     * served with the new venue's client, caches or keys.
     */
    fun onVenueChanged() {
        clearData()
        initFields()
    }

    private fun initFields() {
        val config = Events2Module.config
        val app = Events2Module.application
        // Only the scheme and authority of the configured URL are kept; see resolveBaseUrl.
        val baseURL = resolveBaseUrl(config.baseSettings.baseUrl)
        val language = Locale.getDefault().language
        val venueId = Events2Module.venueId

        FETCH_TIME_EVENTS_KEY = venueId + FETCH_TIME_EVENTS_KEY_SUFFIX
        FETCH_TIME_EVENT_CATEGORY_KEY = venueId + FETCH_TIME_EVENT_CATEGORY_KEY_SUFFIX

        client = Events2RetrofitClient(baseURL, venueId, language)
        numberOfCachedDays = config.dayLimit
        eventsCache = EventsCache(app, venueId)
        eventCategoryCache = EventCategoryCache(app, venueId)
    }
    private fun clearData() {
        // postValue lets this run off the main thread; the null reaches observers later, and the
        // override below also clears the updating flag so the next activation reloads.
        eventsListMutableLiveData.postValue(null)
        eventsData = null
        eventCategoryData = null
        completedEvents2ByDateTaskPair = null
        completedEvents2ByDateDeferredPair = null
    }

    //region Wrapper for Events2Module properties and functions
    suspend fun getVenue(): Venue? = Events2Module.getVenue()

    suspend fun getLastKnownLocation(): Location? = Events2Module.getLastKnownLocation()
    //endregion

    //region Loading events

    // return null if loading error occurs
    // return empty list if found no events for the selected day
    suspend fun getEventsListByDayAsync(date: Date, timeZone: TimeZone): List<CompleteEvent>? {
        val today = Date()

        // using eventsListMutableLiveData cached data
        return if (abs(date.time - today.time) / 1000 / 3600 / 24 < numberOfCachedDays) {
            // When the full list has not loaded yet its value is null, so this returns null
            // instead of an empty list.
            eventsListLiveData.value?.let { filterSelectedDayEvents(it, date, timeZone) }

        } else { // using network cached data
            updateEventsByDateLiveDataAsync(date)
                ?.let { filterSelectedDayEvents(it, date, timeZone) }
        }
    }

    /**
     * Builds one entry for each event schedule that covers the selected day and has not ended yet.
     * Schedule bounds are read in the venue time zone, while the selected date is read in the
     * device time zone.
     */
    fun filterSelectedDayEvents(
        input: List<CompleteEvent>,
        selectedDate: Date,
        venueTimeZone: TimeZone) :List<CompleteEvent> {

        val selectedDateCalendar = selectedDate.toDeviceTimeZoneGregorieanCalendar()
        val currentDate = Date()
        val selectedDayEvents = mutableListOf<CompleteEvent>()

        for (event in input) {
            // one copy of the event for every schedule covering the selected day
            event.schedules?.forEach { schedule ->
                val scheduleStartDateCalendar =
                    schedule.start.toTimeZonedGregorianCalendar(venueTimeZone)

                val scheduleEndDateCalendar =
                    schedule.end.toTimeZonedGregorianCalendar(venueTimeZone)

                // A full-day schedule ending at midnight would otherwise also match the following
                // day; moving the end back one second keeps it on its own last day.
                if (schedule.isFullDay)
                    scheduleEndDateCalendar.add(Calendar.SECOND, -1)

                val selectedDateIsAfterOrEqualToScheduleStart =
                    selectedDateCalendar.isSameDayOrAfter(scheduleStartDateCalendar)

                val selectedDateIsBeforeOrEqualToScheduleEnd =
                    selectedDateCalendar.isSameDayOrBefore(scheduleEndDateCalendar)

                // The ended check uses the exact current time. A schedule that covers the selected
                // day but has already ended is dropped, even when the selected day is today.
                if (!currentDate.after(schedule.end)
                    && selectedDateIsAfterOrEqualToScheduleStart
                    && selectedDateIsBeforeOrEqualToScheduleEnd
                ) {
                    // The copy carries only the matching schedule, so an event with two schedules
                    // on the same day appears twice, once for each schedule.
                    selectedDayEvents.add(event.copy(schedules = arrayListOf(schedule)))
                }
            }
        }
        return selectedDayEvents
    }

    /**
     * Wrapped in Event so the error is handled once. In the shown code it is posted only by
     * getEventsByDateData, and only in debug builds.
     */
    internal val showErrorLoadingEventsMutableLiveData: MutableLiveData<Event<Unit>> = MutableLiveData()
    val showErrorLoadingEventsLiveData: LiveData<Event<Unit>>
        get() = showErrorLoadingEventsMutableLiveData

    // LiveData for full CompleteEvents
    internal val eventsListMutableLiveData: MutableLiveData<List<CompleteEvent>> =
        object : MutableLiveData<List<CompleteEvent>>() {
            // Stops a second load from starting when observers become active again while a load is
            // still pending. Every setValue or postValue clears it, including a null, so a failed
            // load is retried on the next activation.
            @Volatile
            var isUpdatingEventsListMutableLiveData = false

            override fun setValue(value: List<CompleteEvent>?) {
                super.setValue(value)
                isUpdatingEventsListMutableLiveData = false
            }

            override fun postValue(value: List<CompleteEvent>?) {
                super.postValue(value)
                isUpdatingEventsListMutableLiveData = false
            }

            override fun onActive() {
                super.onActive()
                // Loads only when nothing is held, so a list that has already loaded is not
                // fetched again just because an observer becomes active.
                if (value == null && !isUpdatingEventsListMutableLiveData) {
                    isUpdatingEventsListMutableLiveData = true
                    updateEventsListLiveData()
                }
            }
        }
    val eventsListLiveData: LiveData<List<CompleteEvent>>
        get() = eventsListMutableLiveData

    /**
     * Starts on the main dispatcher; getCompleteEventList moves the work to Default and returns
     * null on error, which is posted like any other result.
     */
    fun updateEventsListLiveData(): LiveData<List<CompleteEvent>> {
        if (eventsListLiveData.value == null) {
            GlobalScope.launch(Dispatchers.Main) {
                val data = getCompleteEventList()
                eventsListMutableLiveData.postValue(data)
            }
        }
        return eventsListLiveData
    }


    /**
     * Each call returns a new mapped LiveData that follows the full list, and a null list maps to
     * null.
     */
    fun getCategoryEventsListLiveData(categoryId: String): LiveData<List<CompleteEvent>> {
        return Transformations.map(eventsListLiveData) { eventList ->
            eventList?.filter { completeEvent -> completeEvent.hasCategory(categoryId) }
        }
    }

    /**
     * The connectivity LiveData is created only when hasInternetConnectionLiveData is first read.
     */
    private val hasInternetConnectionLiveDataDelegate = lazy { HasInternetConnectionLiveData() }
    val hasInternetConnectionLiveData: LiveData<Boolean> get() = hasInternetConnectionLiveDataDelegate.value

    /**
     * Any failure in fetching, reading the cache or converting is logged and turned into null,
     * which is how callers tell an error apart from an empty list.
     */
    internal suspend fun getCompleteEventList(): List<CompleteEvent>? {
        return withContext(Dispatchers.Default) {
            try {
                val response = getEventsListAPIData()
                convertToCompleteEvent(response)
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "Getting complete events exception, venueId: ${Events2Module.venueId}",
                    e
                )
                null
            }
        }
    }

    //endregion

    //region Fetching events list

    internal suspend fun getEventsListAPIData(): Events2ApiResponse {
        // The stored time defaults to 0 when absent, so the first call for a venue always fetches.
        return if (needFetchListData()) {
            fetchListData()
        } else {
            readListCache()
        }
    }

    private suspend fun fetchListData(): Events2ApiResponse {
        try {
            // A non-success response, or one with no body or no events, becomes an exception. It
            // is logged and rethrown, and getCompleteEventList turns it into null.
            val response = client.getEventsListData(numberOfCachedDays)
            if (response.isSuccessful) {
                val events2ApiResponse = response.body()
                if (null != events2ApiResponse && null != events2ApiResponse.events) {
                    // The cache write runs on a background thread, and the fetch time is saved
                    // only after a response that carries events.
                    storeListCache(events2ApiResponse)
                    saveFetchTimeList(Date().time)
                    return events2ApiResponse
                } else {
                    throw Exception("Got nothing from network")
                }
            } else {
                throw Exception("network response failed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "fetchListData", e)
            throw e
        }
    }

    private suspend fun readListCache(): Events2ApiResponse {
        // A null cache result makes the !! throw, which getCompleteEventList catches like a
        // network failure.
        eventsData = eventsCache.getData()
        return eventsData!!
    }

    private fun storeListCache(data: Events2ApiResponse) {
        executeInBackgroundThread { eventsCache.storeData(data) }
    }

    private suspend fun needFetchListData() : Boolean {
        return  withContext(Dispatchers.Default) {
            // If the last fetch was at time T, the data is stale only once T + 3,600,000 is below
            // the current time; at exactly one hour it is still fresh.
            fetchTimeList + ONE_HOUR_MILLIS < Date().time
        }
    }

    internal val fetchTimeList: Long
        get() {
            return sharedPreferences.getLong(FETCH_TIME_EVENTS_KEY, 0)
        }

    private fun saveFetchTimeList(time: Long) {
        sharedPreferences.edit().putLong(FETCH_TIME_EVENTS_KEY, time).apply()
    }

    private fun updateEventsByDateLiveData(apiDate: Date): LiveData<List<CompleteEvent>> {
        // The setValue override drops schedules whose end is already past before the list is
        // stored, and every event is kept even if all its schedules are dropped.
        val eventsByDateMutableLiveData = object : MutableLiveData<List<CompleteEvent>>() {
            // keeps only the schedules that have not ended yet
            override fun setValue(value: List<CompleteEvent>?) {
                val today = Date()
                super.setValue(value?.map { event ->
                    event.copy(schedules = event.schedules?.filter { !today.after(it.end) }?.toMutableList())
                })
            }
        }

        // Date equality is exact to the millisecond, so two dates on the same day with different
        // times do not share a task. A pending task or a successful task for the same date is
        // reused; only a completed task that failed is fetched again.
        val task = if (completedEvents2ByDateTaskPair != null && apiDate == completedEvents2ByDateTaskPair!!.date) {
            // if task is complete and unsuccessful refetch by date
            if (completedEvents2ByDateTaskPair!!.task.isComplete && completedEvents2ByDateTaskPair!!.task.isSuccessful.not()) {
                val task = getEventsByDateData(apiDate)
                completedEvents2ByDateTaskPair = DateTaskPair(apiDate, task)
                task
            } else {
                completedEvents2ByDateTaskPair!!.task
            }
        } else {
            getEventsByDateData(apiDate)
        }

        // Play services task listeners run on the main thread by default, which setValue requires.
        task.addOnSuccessListener {
            eventsByDateMutableLiveData.value = it
        }.addOnFailureListener {
            eventsByDateMutableLiveData.value = null
        }

        completedEvents2ByDateTaskPair = DateTaskPair(apiDate, task)
        return eventsByDateMutableLiveData
    }

    /**
     * @return empty list if there are no events for the specified date
     */
    private suspend fun updateEventsByDateLiveDataAsync(apiDate: Date): List<CompleteEvent>? {
        // Only a finished, uncancelled result for the exact same date is reused. A Deferred that
        // failed also reports isCancelled, so a failure is fetched again, and a request still
        // running for that date is not shared: a new one starts.
        return coroutineScope {
            // reuse the result for the same date if it completed without being cancelled
            if (
                completedEvents2ByDateDeferredPair != null
                && apiDate == completedEvents2ByDateDeferredPair!!.date
                && completedEvents2ByDateDeferredPair!!.deferred.isCompleted
                && completedEvents2ByDateDeferredPair!!.deferred.isCancelled.not()
            ) {
                completedEvents2ByDateDeferredPair!!.deferred.await()

            } else {
                val deferred = async { getEventsByDateDataAsync(apiDate) }
                // The pair is stored before awaiting, so getEventById can await a request that is
                // still running.
                completedEvents2ByDateDeferredPair = DateDeferredPair(apiDate, deferred)
                deferred.await()
            }
        }
    }

    suspend fun getEventsByDateDataAsync(date: Date): List<CompleteEvent> {
        return coroutineScope {
            // The date is formatted in the device's default time zone; Locale.US keeps the digits
            // ASCII. Network and conversion errors propagate to the caller.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val stringDate = simpleDateFormat.format(date)
            val deferred =
                async {
                    withContext(Dispatchers.Default) {
                        val dataApiResponse = fetchDataByDate(stringDate)
                        val completeList = convertToCompleteEvent(dataApiResponse)
                        return@withContext completeList
                    }
                }
            deferred.await()
        }
    }

    @Deprecated(message = "Use getEventsByDateDataAsync")
    fun getEventsByDateData(date: Date): Task<List<CompleteEvent>> {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val stringDate = simpleDateFormat.format(date)
        // The Task bridges the coroutine result to callers that use Play services tasks. A failure
        // sets the exception and, in debug builds only, also triggers the error LiveData.
        val completeEventsTaskSource = TaskCompletionSource<List<CompleteEvent>>()
        GlobalScope.launch {
            try {
                val dataApiResponse = fetchDataByDate(stringDate)
                val completeList = convertToCompleteEvent(dataApiResponse)
                completeEventsTaskSource.setResult(completeList)
            } catch (e: Exception) {
                if (BuildConfig.DEBUG) {
                    showErrorLoadingEventsMutableLiveData.postValue(Event(Unit))
                }
                completeEventsTaskSource.setException(e)
            }
        }
        return completeEventsTaskSource.task
    }

    /**
     * DateTaskPair has identity equality, while DateDeferredPair is a data class and compares by
     * date and deferred.
     */
    class DateTaskPair(val date: Date, val task: Task<List<CompleteEvent>>)
    data class DateDeferredPair(val date: Date, val deferred: Deferred<List<CompleteEvent>>)

    internal suspend fun fetchDataByDate(apiDate: String): Events2ApiResponse {
        /**
         * A non-success response and a success with no body or no events both end in the same
         * exception.
         */
        val response = client.getEventsByDateData(apiDate)
        if (response.isSuccessful) {
            val events2ApiResponse = response.body()
            if (null != events2ApiResponse && null != events2ApiResponse.events) {
                return events2ApiResponse
            }
        }
        throw Exception("Got nothing from network")
    }

    //endregion

    //region For Events, EventsCategory

    fun getCompleteEventCategories(): Task<List<CompleteEventsCategory>> {
        // If the category task failed, or it succeeded with null after an empty response, reading
        // result!! throws inside the continuation, and the returned task fails.
        return getEventCategories().continueWithTask {
            val data = it.result!!
            convertToCompleteCategoryTask(data)
        }
    }

    private fun getEventCategories(): Task<Events2CategoriesApiResponse?> {
        return if (needFetchCategoryData())
            fetchCategoryData()
        else
            readCategoryCache()
    }

    // region For EventsCategory
    private fun fetchCategoryData(): Task<Events2CategoriesApiResponse?> {
        val taskSource = TaskCompletionSource<Events2CategoriesApiResponse?>()
        // The fetch time is saved only after a response with a body, so a failed or empty
        // response is retried on the next call.
        client.getEventCategories().enqueue(object : Callback<Events2CategoriesApiResponse> {
            override fun onResponse(call: Call<Events2CategoriesApiResponse>, response: Response<Events2CategoriesApiResponse>) {
                val data = response.body()
                if (data != null) {
                    storeCategoryCache(data)
                    saveFetchTimeCategory(Date().time)
                }
                taskSource.setResult(data)
            }

            override fun onFailure(call: Call<Events2CategoriesApiResponse>, t: Throwable) {
                taskSource.setException(Exception(t))
            }
        })
        return taskSource.task
    }

    private fun readCategoryCache(): Task<Events2CategoriesApiResponse?> {
        // The first read goes to the disk cache and stores its result in eventCategoryData; later
        // reads return that value without a cache read until clearData resets it.
        return if (eventCategoryData == null) {
            eventCategoryCache.dataTask.continueWith {
                eventCategoryData = it.result
                eventCategoryData
            }
        } else {
            Tasks.forResult(eventCategoryData)
        }

    }

    internal fun storeCategoryCache(data: Events2CategoriesApiResponse) {
        executeInBackgroundThread { eventCategoryCache.storeData(data) }
    }

    /**
     * Category data fetched at time T is refetched once T + 86,400,000 is below the current time.
     */
    private fun needFetchCategoryData() = fetchTimeCategory + ONE_DAY_MILLIS < Date().time

    private val fetchTimeCategory: Long get() = sharedPreferences.getLong(FETCH_TIME_EVENT_CATEGORY_KEY, 0)

    private fun saveFetchTimeCategory(time: Long) {
        sharedPreferences.edit().putLong(FETCH_TIME_EVENT_CATEGORY_KEY, time).apply()
    }
    // endregion

    //endregion

    suspend fun getEventById(id: String): CompleteEvent? {
        // The lookup tries three sources in turn: the loaded full list, then the last per-date
        // result, then a fresh full-list load.
        var selectedEvent = eventsListLiveData.value?.firstOrNull { it.id == id }

        if (selectedEvent == null) {
            // Awaiting suspends if that per-date request is still running, and rethrows if it
            // failed.
            selectedEvent = completedEvents2ByDateDeferredPair
                ?.deferred
                ?.await()
                ?.firstOrNull { it.id == id }
        }

        // The reloaded list is posted even when it is null, so a failed load here also clears the
        // shared list.
        return selectedEvent ?: getCompleteEventList().also {
            eventsListMutableLiveData.postValue(it)
        }?.firstOrNull { it.id == id }
    }

    // region For Poi

    @Deprecated(message = "use suspend fun getPoiListByIdsAsync(poiIdList: List<String>): List<Poi>")
    fun getPoiListByIds(poiIdList: List<String>): Task<List<Poi>> {
        // A set gives constant-time id lookups. POIs with a null id never match, and a null POI
        // list gives an empty result, while a failed POI task makes this task fail too.
        val poiIdSet = poiIdList.toSet()
        return getAllPoiTask().continueWith { taskOfPoiList ->
            taskOfPoiList.result?.filter {
                val id = it.id
                id != null && poiIdSet.contains(id)
            } ?: emptyList()
        }
    }

    /**
     * The same filtering as getPoiListByIds, run directly as a suspend call for the current venue.
     */
    suspend fun getPoiListByIdsAsync(poiIdList: List<String>): List<Poi> {
        val poiIdSet = poiIdList.toSet()
        val venueId = Events2Module.venueId
        return getAllPoi(venueId).filter {
            val id = it.id
            id != null && poiIdSet.contains(id)
        }
    }
    // endregion

    //region Loading other data

    // region For CompleteEvent
    internal suspend fun convertToCompleteEventTask(events2ApiResponse: Events2ApiResponse): List<CompleteEvent> {
        // Unlike convertToCompleteEvent, this runs on the caller's dispatcher instead of switching
        // to Default.
        val venueId = Events2Module.venueId
        val pointOfInterests = getAllPoi(venueId)
        return CompleteEvent.createInstances(
            events2ApiResponse,
            pointOfInterests,
            Events2Module.config.thumborFullURL)
    }

    internal suspend fun convertToCompleteEvent(events2ApiResponse: Events2ApiResponse): List<CompleteEvent> {
        // POIs for the current venue are loaded first and passed to createInstances together with
        // the thumbnail base URL from the config.
        return withContext(Dispatchers.Default) {
            val venueId = Events2Module.venueId
            val pointOfInterests = getAllPoi(venueId)
            CompleteEvent.createInstances(events2ApiResponse, pointOfInterests, Events2Module.config.thumborFullURL)
        }
    }

    // endregion

    // region For Poi, walking time

    @Deprecated(message = "use suspend fun getAllPoi(venueId: String)")
    private fun getAllPoiTask(): Task<List<Poi>> {
        // Bridges getAllPoi to a Task for the deprecated callers, and any exception from the POI
        // load fails the task.
        val taskCompletionSource = TaskCompletionSource<List<Poi>>()
        GlobalScope.launch {
            try {
                taskCompletionSource.setResult(getAllPoi(Events2Module.venueId))
            } catch (e: Exception) {
                taskCompletionSource.setException(e)
            }
        }
        return taskCompletionSource.task
    }

    internal suspend fun getAllPoi(venueId: String): List<Poi> {
        return withContext(Dispatchers.Default) {
            return@withContext Events2Module.getAllPoi(venueId)
        }
    }

    /**
     * Without a data retriever, walking directions are reported as not shown.
     */
    val shouldShowWalkingDirections: Boolean get() = Events2Module.dataRetriever?.shouldShowWalkingDirections() ?: false

    /**
     * Throws IllegalStateException when no data retriever is set; other failures come from the
     * retriever itself.
     */
    @Throws(CannotReachDestinationException::class)
    suspend fun getWalkingTimeTask(poi: Poi): Long {
        val dataRetriever = Events2Module.dataRetriever
            ?: throw IllegalStateException("Events2Module.dataRetriever is null")
        return dataRetriever.getWalkingTimeTask(poi)
    }

    fun getWalkingTimeText(walkingTime: Long?): String {
        val dataRetriever = Events2Module.dataRetriever
        // Without a data retriever, the text is an empty string.
        return dataRetriever?.getWalkingTimeText(walkingTime) ?: ""
    }

    // endregion

    //region Convert data to CompleteEvents methods Tasks and Async
    private fun convertToCompleteCategoryTask(events2CategoriesApiResponse: Events2CategoriesApiResponse): Task<List<CompleteEventsCategory>> {

        // Tasks.call runs the conversion on the AsyncTask pool, and an exception thrown by
        // createInstances fails the returned task.
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, Callable<List<CompleteEventsCategory>> {
            CompleteEventsCategory.createInstances(
                events2CategoriesApiResponse, Events2Module.config.thumborFullURL
            )

        })
    }
    //endregion

    //region Utils
    private fun executeInBackgroundThread(r: Runnable) {
        // Both cache writes go through this executor, so the calling thread does not wait for the
        // write.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(r)
    }

    private fun resolveBaseUrl(strUrl: String): String {
        return try {
            val url = URL(strUrl)
            // A URL with scheme https, authority host:8080 and a path becomes the scheme, the
            // authority and a trailing slash, dropping the path; a string that does not parse as a
            // URL is returned unchanged.
            url.protocol + "://" + url.authority + "/"
        } catch (e: Exception) {
            strUrl
        }
    }
    //endregion

}
