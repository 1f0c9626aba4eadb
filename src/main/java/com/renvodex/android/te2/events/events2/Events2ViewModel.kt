/*
 * Holds the events screens' shared state and lets the screens reach the host through one-shot
 * Event values. Lists come from Events2Repository: the full list is mapped into featured and
 * trending views, while a day's list and one event's schedules are loaded in coroutines that job
 * parents and onCleared cancels. Setters and the show and report functions post Event-wrapped
 * values into MutableLiveData, and observers watch read-only LiveData views of them. Walking
 * directions are first posted as a PoiPickerRequest whose callback posts the actual request. Every
 * post uses setValue, so these calls belong on the main thread.
 */
package com.renvodex.android.te2.events.events2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.events2.rest.EventSchedule2
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Venue
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The events screens' shared state, scoped to the host activity: the lists, the chosen tab, date
 * and event, and every navigation or analytics request the screens make, as LiveData the host and
 * EventsModuleFragment observe.
 */
class Events2ViewModel : ViewModel(), CoroutineScope {

    /**
     * This is the parent of every coroutine that launch starts in this class, including the venue
     * load inside the anonymous LiveData, so cancelling it stops any load still running.
     */
    val job: CompletableJob = Job()
    /**
     * The main dispatcher means that code after a suspending repository call, including each
     * LiveData write, runs on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    //region Lists
    val eventsListLiveData: LiveData<List<CompleteEvent>> = Events2Repository.eventsListLiveData

    /**
     * The featured event whose featured schedule runs now or starts soonest; null when none has one.
     */
    val featuredEvent2LiveData: LiveData<CompleteEvent?> = Transformations.map(eventsListLiveData) { events ->
        events?.filter { it.isFeatured && it.getCurrentFeaturedScheduleOrNext != null }
                ?.minByOrNull { it.getCurrentFeaturedScheduleOrNext!!.start }
    }

    /**
     * The trending events in the order the server ranked them.
     */
    val trendingEvent2LiveData: LiveData<List<CompleteEvent>?> = Transformations.map(eventsListLiveData) { events ->
        events?.filter { it.isTrending }?.sortedBy { it.originalIndex }
    }

    /**
     * Only getEventsListByDay writes this, after its load finishes, and only if that load has not
     * been cancelled.
     */
    private val eventsListByDayMutableLiveData = MutableLiveData<List<CompleteEvent>>()

    /**
     * The events of the day last asked for with getEventsListByDay; null when loading failed.
     */
    val eventsListByDayLiveData: LiveData<List<CompleteEvent>> = eventsListByDayMutableLiveData

    /**
     * Loads the venue lazily, when an observer first becomes active, instead of at construction.
     */
    val venueLiveData: LiveData<Venue> = object : LiveData<Venue>() {
        override fun onActive() {
            super.onActive()
            // A venue that has loaded is kept; after a failure the value stays null, so the next
            // activation tries again.
            if (value != null) return
            launch {
                // Any failure is turned into null, and active observers receive that null as the
                // venue.
                value = try {
                    Events2Repository.getVenue()
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    /**
     * The load currently in flight, kept so that a newer request can cancel it.
     */
    private var eventsListByDayJob: Job? = null

    fun getEventsListByDay(date: Date) {
        // Cancelling the earlier load stops a slower answer for an older day from overwriting a
        // newer one. Example: asking for Monday and then Tuesday cancels Monday's job; if Monday's
        // repository call still returns, isActive is false and its list is dropped.
        eventsListByDayJob?.cancel()
        eventsListByDayJob = launch {
            val events = loadEventsListByDay(date)
            // The isActive check is needed because loadEventsListByDay catches the cancellation
            // itself and returns null instead of ending the coroutine.
            if (isActive) eventsListByDayMutableLiveData.value = events
        }
    }

    /**
     * The schedules of event on the day of date, as the day's list gives them.
     */
    fun getSelectedDateEventSchedules(event: CompleteEvent, date: Date): LiveData<List<EventSchedule2>>? {
        // Each call returns a new LiveData that is filled once. Unlike getEventsListByDay, a later
        // call does not cancel an earlier one.
        val schedules = MutableLiveData<List<EventSchedule2>>()
        launch {
            // Example: if the day's list has two entries with this event's id, holding 2 and 1
            // schedules, the result has 3 schedules. No match, or a failed load, gives an empty
            // list rather than null.
            schedules.value = loadEventsListByDay(date)
                    ?.filter { it.id == event.id }
                    ?.flatMap { it.schedules.orEmpty() }
                    .orEmpty()
        }
        return schedules
    }

    /**
     * Never throws: a failure in either load below becomes a null result.
     */
    private suspend fun loadEventsListByDay(date: Date): List<CompleteEvent>? = try {
        // The day's events come from the full list within the cached days, so it is loaded first.
        if (Events2Repository.eventsListLiveData.value == null) {
            Events2Repository.eventsListMutableLiveData.value = Events2Repository.getCompleteEventList()
        }
        Events2Repository.getEventsListByDayAsync(date, Events2Module.currentVenueTimeZone)
    } catch (e: Exception) {
        // CancellationException is an Exception too, so a cancelled load also ends here as null.
        null
    }
    //endregion

    //region Tabs, date and event chosen
    var positionEventTabLayout: Int = 0

    private val onEventFilterSelectedMutableLiveData = MutableLiveData<Event<Int>>()
    /** 0 today, 1 trending, 2 a day picked in the calendar. */
    val onEventFilterSelectedLiveData: LiveData<Event<Int>> = onEventFilterSelectedMutableLiveData

    /**
     * Every assignment posts a new Event, even one that repeats the current tab, so observers also
     * react to a second tap on the same tab.
     */
    var selectedTab: Int = 0
        set(value) {
            field = value
            onEventFilterSelectedMutableLiveData.value = Event(value)
        }

    /**
     * The last day the calendar may offer: a year from now.
     */
    val maxDate: Long
        get() = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }.timeInMillis

    /**
     * Each pick is wrapped in a new Event, so choosing the same date twice is delivered twice.
     */
    private val selectedCalendarDateMutableLiveData = MutableLiveData<Event<Date>>()
    val selectedCalendarDate: LiveData<Event<Date>> = selectedCalendarDateMutableLiveData

    fun selectCalendarDate(date: Date) {
        selectedCalendarDateMutableLiveData.value = Event(date)
    }

    private val onEventSelectedMutableLiveData = MutableLiveData<Event<String>>()
    val onEventSelectedLiveData: LiveData<Event<String>> = onEventSelectedMutableLiveData

    /**
     * Setting null clears the choice without posting; any id that is not null is posted, even one
     * that is already selected.
     */
    var selectedEvent: String? = null
        set(value) {
            field = value
            value?.let { onEventSelectedMutableLiveData.value = Event(it) }
        }

    /**
     * Posts an event id paired with the date on which it was picked, as a single Event.
     */
    private val onSelectedDateEventSelectedMutableLiveData = MutableLiveData<Event<Pair<String, Date>>>()
    val onSelectedDateEventSelectedLiveData: LiveData<Event<Pair<String, Date>>> = onSelectedDateEventSelectedMutableLiveData

    fun setSelectedDateSelectedEvent(eventId: String, date: Date) {
        onSelectedDateEventSelectedMutableLiveData.value = Event(Pair(eventId, date))
    }

    /**
     * Kept separate from onEventSelectedLiveData: an id set through here leaves selectedEvent
     * unchanged.
     */
    private val onEventSelectedFromActivityMutableLiveData = MutableLiveData<Event<String>>()
    val onEventSelectedFromActivityLiveData: LiveData<Event<String>> = onEventSelectedFromActivityMutableLiveData

    fun setSelectedEventFromActivity(eventId: String) {
        onEventSelectedFromActivityMutableLiveData.value = Event(eventId)
    }
    //endregion

    //region Navigation requests
    /**
     * A request for walking directions, which the host may hold back (doAfterValidation goes on).
     */
    class PoiPickerRequest(val isWalking: Boolean, private val next: () -> Unit) {
        /**
         * Nothing happens until an observer calls this; an observer that never calls it drops the
         * request.
         */
        fun doAfterValidation() = next()
    }

    /**
     * Both walking entry points post here first; the actual path or picker request follows only
     * from the request's callback.
     */
    private val showPoiWalkingPoiPickerMutableLiveData = MutableLiveData<Event<PoiPickerRequest>>()
    val showPoiWalkingPoiPickerLiveData: LiveData<Event<PoiPickerRequest>> = showPoiWalkingPoiPickerMutableLiveData

    private val showPoiWalkingPathMutableLiveData = MutableLiveData<Event<Poi>>()
    val showPoiWalkingPathLiveData: LiveData<Event<Poi>> = showPoiWalkingPathMutableLiveData

    /**
     * The POI reaches showPoiWalkingPathLiveData only when the request's doAfterValidation runs.
     * EventDetailActivity's observer calls it at once, so both posts happen within one call.
     */
    fun showPoiWalkingPath(poi: Poi) {
        showPoiWalkingPoiPickerMutableLiveData.value = Event(PoiPickerRequest(true) {
            showPoiWalkingPathMutableLiveData.value = Event(poi)
        })
    }

    private val showPoiPickerMutableLiveData = MutableLiveData<Event<List<Poi>>>()
    /** The locations to choose from for directions (ChooseLocationActivity). */
    val showPoiPickerLiveData: LiveData<Event<List<Poi>>> = showPoiPickerMutableLiveData

    /**
     * Uses the same gate as showPoiWalkingPath, for a list of POIs to choose from.
     */
    fun showPoiPicker(pois: List<Poi>) {
        showPoiWalkingPoiPickerMutableLiveData.value = Event(PoiPickerRequest(true) {
            showPoiPickerMutableLiveData.value = Event(pois)
        })
    }

    private val showPoiDetailMutableLiveData = MutableLiveData<Event<Poi>>()
    val showPoiDetail: LiveData<Event<Poi>> = showPoiDetailMutableLiveData

    fun showPoiDetail(poi: Poi) {
        showPoiDetailMutableLiveData.value = Event(poi)
    }

    private val onCTAClickedMutableLiveData = MutableLiveData<Event<CompleteEvent>>()
    val onCTAClicked: LiveData<Event<CompleteEvent>> = onCTAClickedMutableLiveData

    /**
     * Only posts the event on onCTAClicked; what opens is up to the observer, which in
     * EventDetailActivity is the call to action's link.
     */
    fun showWebView(event: CompleteEvent) {
        onCTAClickedMutableLiveData.value = Event(event)
    }

    var isEventsSearchShown: Boolean = false

    private val onSearchPressedMutableLiveData = MutableLiveData<Event<Unit>>()
    val onSearchPressedLiveData: LiveData<Event<Unit>> = onSearchPressedMutableLiveData

    /**
     * Posts Unit inside a new Event, so every press reaches observers.
     */
    fun showSearchPage() {
        onSearchPressedMutableLiveData.value = Event(Unit)
    }

    // The category list and the search screen report here; neither is part of this module's screens.
    val categoryEventsListFragmentShowTitleLiveData: LiveData<Event<String>> = MutableLiveData()
    val reportEventCategoryClickedLiveData: LiveData<Event<String>> = MutableLiveData()
    val reportNoEventCategoryDataLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportEventSearchClickedLiveData: LiveData<Event<String>> = MutableLiveData()
    val reportNoEventSearchDataLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportClearSearchResultDataLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportSearchQueryLiveData: LiveData<Event<Int>> = MutableLiveData()
    //endregion

    //region Reports
    private fun <T> LiveData<Event<T>>.report(content: T) = (this as MutableLiveData).setValue(Event(content))

    /**
     * Report dates are formatted month/day/year with US formatting in the device's default time
     * zone; day and month are padded to two digits and the year has four.
     */
    private fun dayLabel(date: Date) = SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date)

    /**
     * Report LiveData are declared read-only but created as MutableLiveData, which report relies
     * on when it casts and sets them.
     */
    val onFeaturedEventTappedLiveData: LiveData<Event<String>> = MutableLiveData()
    fun featuredEventTapped(title: String) = onFeaturedEventTappedLiveData.report(title)

    /**
     * Unlike the other reports, this one is exposed through a function, and every call returns the
     * same LiveData.
     */
    private val isFeaturedEventShownMutableLiveData = MutableLiveData<Event<Boolean>>()
    fun isFeaturedEventShownLiveData(): LiveData<Event<Boolean>> = isFeaturedEventShownMutableLiveData
    fun featuredEventIsShown(isShown: Boolean) = isFeaturedEventShownMutableLiveData.report(isShown)

    val onReportNoTrendingEventsShown: LiveData<Event<Boolean>> = MutableLiveData()
    fun reportNoTrendingEventsShown(noneShown: Boolean) = onReportNoTrendingEventsShown.report(noneShown)

    val onReportTrendingEventItemClicked: LiveData<Event<String>> = MutableLiveData()
    fun reportTrendingEventItemClicked(title: String) = onReportTrendingEventItemClicked.report(title)

    val reportEventItemClickedLiveData: LiveData<Event<String>> = MutableLiveData()
    fun reportEventItemClicked(title: String) = reportEventItemClickedLiveData.report(title)

    val reportNoEventsForTodayLiveData: LiveData<Event<Boolean>> = MutableLiveData()
    fun reportNoEventsForToday(noneShown: Boolean) = reportNoEventsForTodayLiveData.report(noneShown)

    val reportNoEventsForSelectedDateLiveData: LiveData<Event<String>> = MutableLiveData()
    /**
     * The day is reported as dayLabel text, not as the Date.
     */
    fun reportNoEventsForSelectedDate(date: Date) = reportNoEventsForSelectedDateLiveData.report(dayLabel(date))

    val reportSelectedDateLoadingFailedLiveData: LiveData<Event<String>> = MutableLiveData()
    /**
     * This reaches observers only through this report; the failed day's list itself arrives as
     * null on eventsListByDayLiveData.
     */
    fun reportSelectedDateEventsLoadingFailed(date: Date) = reportSelectedDateLoadingFailedLiveData.report(dayLabel(date))

    val reportSelectedDateEventItemClickedLiveData: LiveData<Event<String>> = MutableLiveData()
    fun reportSelectedDateEventItemClicked(title: String, date: Date) = reportSelectedDateEventItemClickedLiveData.report(title)

    val onEventDetailsPageViewedLiveData: LiveData<Event<CompleteEvent>> = MutableLiveData()
    fun eventDetailsPageViewed(event: CompleteEvent) = onEventDetailsPageViewedLiveData.report(event)

    val onMultipleLocationDetailsShowPrompt: LiveData<Event<String>> = MutableLiveData()
    fun reportMultipleLocationDetailsShowPrompt(eventName: String) = onMultipleLocationDetailsShowPrompt.report(eventName)

    val onMultipleLocationDetails: LiveData<Event<String>> = MutableLiveData()
    /**
     * The two names are joined with " - ". Example: Parade and Main Stage are reported as "Parade
     * - Main Stage".
     */
    fun reportMultipleLocationDetailsShow(eventName: String, poiName: String) = onMultipleLocationDetails.report("$eventName - $poiName")

    val onLocationDetails: LiveData<Event<String>> = MutableLiveData()
    fun reportLocationDetailsShow(eventName: String, poiName: String) = onLocationDetails.report("$eventName - $poiName")

    val reportLocationDirectionTapped: LiveData<Event<String>> = MutableLiveData()
    /**
     * Uses the same "event - POI" text as the location-details reports.
     */
    fun reportLocationDirectionTapped(eventName: String, poiName: String) = reportLocationDirectionTapped.report("$eventName - $poiName")

    val reportMultipleLocationDirectionsTapped: LiveData<Event<String>> = MutableLiveData()
    fun reportMultipleLocationDirectionsTapped(eventName: String) {
        // The choose-location screen reports its pick under this event's name.
        Events2Repository.eventNameToChooseMultiplePoi = eventName
        reportMultipleLocationDirectionsTapped.report(eventName)
    }

    /**
     * Holds Unit rather than an Event. Each setValue still notifies active observers, but a newly
     * attached observer also receives the last value.
     */
    val onAddToCalendarTapped: LiveData<Unit> = MutableLiveData()
    fun reportAddToCalendarTapped() = (onAddToCalendarTapped as MutableLiveData).setValue(Unit)

    val onAddToCalendarError: LiveData<String> = MutableLiveData()
    /**
     * Carries the name of the event whose calendar entry could not be added.
     */
    fun reportAddToCalendarError(eventName: String) = (onAddToCalendarError as MutableLiveData).setValue(eventName)
    //endregion

    override fun onCleared() {
        super.onCleared()
        // Cancelling job also cancels every coroutine this scope launched, including loads that
        // have not returned yet.
        job.cancel()
    }
}
