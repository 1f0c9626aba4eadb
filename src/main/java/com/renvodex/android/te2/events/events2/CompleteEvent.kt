/*
 * Combines one REST event with its regular, featured and trending schedules and its resolved
 * points of interest into a single display model, plus list helpers that filter and sort those
 * models. createInstances makes one Builder per event, then attaches featured, trending and
 * regular schedules by event id before building. Schedule lookups try regular schedules first,
 * then featured, then trending. The sorting helpers put full-day events ahead of timed ones, then
 * order by start. Day filtering is delegated to Events2Repository, using the venue time zone from
 * Events2Module.
 */
package com.renvodex.android.te2.events.events2

import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.events2.rest.Event2
import com.renvodex.android.te2.events.events2.rest.EventSchedule2
import com.renvodex.android.te2.events.events2.rest.Events2ApiResponse
import com.renvodex.android.te2.events.events2.rest.getCurrentPartialScheduleOrNext
import com.renvodex.te2.core.model.Image2
import com.renvodex.te2.core.model.Poi
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

data class CompleteEvent(
        private val event: Event2,
        val schedules: MutableList<EventSchedule2>?,
        val featuredSchedules: MutableList<EventSchedule2>? = null,
        val trendingSchedules: MutableList<EventSchedule2>? = null,
        val poiList: List<Poi>? = null,
        val imgBaseUrl: String? = null,
        val originalIndex: Int
) {

    val id
        get() = event.id

    /**
     * A null promoted flag counts as not promoted.
     */
    val isPromoted = event.promoted == true

    /**
     * This and isTrending are computed once at construction, so schedules added to the mutable
     * lists afterwards do not change them.
     */
    val isFeatured = featuredSchedules != null && featuredSchedules.isNotEmpty()

    val isTrending = trendingSchedules != null && trendingSchedules.isNotEmpty()

    val title = event.title

    val description = event.description

    val callToAction = event.callToAction

    val mainImage: Image2?
        get() = event.images?.firstOrNull { it.isTypeMain }

    private val stickerImage: Image2?
        get() = event.images?.firstOrNull { it.isTypeSticker }

    val stickerImageUrl: String?
        get() {
            // Falls back to the main image when the event has no sticker image.
            val image = (stickerImage ?: mainImage)
            return image?.buildFullUrl()
        }

    val mainImageUrl: String?
        get() = mainImage?.buildFullUrl()

    val locationName: String?
        get() {
            // Only the first point of interest is used, so an event with several shows just one
            // name here.
            return if (poiList.isNullOrEmpty()) null else poiList[0].name
        }

    val allLocationNames: String?
        get() {
            // Joins every name with a comma and space, e.g. names "Hall" and "Pool" give "Hall,
            // Pool"; stays null when there are no points of interest.
            var allNames: String? = null
            if (!poiList.isNullOrEmpty()) {
                for (p in poiList) {
                    allNames = if (allNames == null) {
                        p.name
                    } else {
                        "$allNames, ${p.name}"
                    }
                }
            }
            return allNames
        }

    val attributes: List<CompleteEventAttribute>?
        get() = event.attributes?.filter { it.label != null }?.map {
            CompleteEventAttribute(it, imgBaseUrl ?: "")
        }

    fun hasCategory(categoryId: String): Boolean {
        // Matches on category id only; an event with no display categories never matches.
        event.displayCategories?.forEach { category ->
            if (category.id == categoryId) {
                return true
            }
        }
        return false
    }

    val getCurrentScheduleOrNext: EventSchedule2? get() {
        // Regular schedules win; featured and then trending schedules are used only when the
        // previous step yields null.
        return schedules?.getCurrentPartialScheduleOrNext() ?:
                getCurrentFeaturedScheduleOrNext ?:
                getCurrentTrendingScheduleOrNext
    }

    val getCurrentFeaturedScheduleOrNext: EventSchedule2? get() {
        return featuredSchedules?.getCurrentPartialScheduleOrNext()
    }

    val getCurrentTrendingScheduleOrNext: EventSchedule2? get() {
        return trendingSchedules?.getCurrentPartialScheduleOrNext()
    }

    val allSchedules: List<EventSchedule2> get() {
        // The set drops duplicate schedules while keeping first-insertion order (regular,
        // featured, trending).
        val allSchedules = mutableSetOf<EventSchedule2>()
        schedules?.let { allSchedules.addAll(it) }
        featuredSchedules?.let { allSchedules.addAll(it) }
        trendingSchedules?.let { allSchedules.addAll(it) }
        return allSchedules.toList()
    }

    // Returns the schedule running at dateSelected, or the first one starting after it
    fun getNextSchedule(dateSelected: Date): EventSchedule2? {
        // Scans in list order, so "first" means first in the list, not earliest. Start is
        // inclusive and end exclusive: for a 10:00–12:00 schedule, 12:00 does not match, and a
        // later-starting schedule is returned instead.
        schedules?.forEach {
            if ((dateSelected.after(it.start) || dateSelected.equals(it.start)) && (dateSelected.before(it.end))) {
                return it
            }
            if (it.start.after(dateSelected)) {
                return it
            }
        }
        return null
    }

    /**
     * Mutable accumulator that lets createInstances attach schedules and other data step by step
     * before the immutable event is built.
     */
    class Builder(
            var event: Event2,
            var schedules: MutableList<EventSchedule2>? = null,
            var featuredSchedules: MutableList<EventSchedule2>? = null,
            var trendingSchedules: MutableList<EventSchedule2>? = null,
            var poiList: List<Poi>? = null,
            var imgBaseUrl: String? = null,
            var originalIndex: Int = 0
    ) {
        fun build() = CompleteEvent(event, schedules, featuredSchedules, trendingSchedules, poiList, imgBaseUrl, originalIndex)
    }

    companion object {
        fun createInstances(events2ApiResponse: Events2ApiResponse, poiList: List<Poi>?, imgBaseUrl: String?): List<CompleteEvent> {
            // The linked map keeps the response's event order in the result; a repeated event id
            // replaces the earlier builder.
            val completeEventMap = linkedMapOf<String, CompleteEvent.Builder>()

            val poiMap = hashMapOf<String, Poi>()
            // Points of interest without an id cannot be looked up and are skipped; for duplicate
            // ids, the last one wins.
            poiList?.forEach { p ->
                p.id?.let {
                    poiMap[it] = p
                }
            }

            events2ApiResponse.events.forEach { e ->
                val event = Builder(e)
                completeEventMap[e.id] = event

                val poiList = mutableListOf<Poi>()
                // Associated ids with no matching point of interest are silently dropped, and the
                // order follows associatedPois.
                e.associatedPois?.forEach { p ->
                    poiMap[p.id]?.let { p ->
                        poiList.add(p)
                    }
                }

                event.poiList = poiList
                event.imgBaseUrl = imgBaseUrl
            }

            // Featured entries for event ids not in the events list are ignored. Each schedule
            // instance is stamped with the owning event's id.
            events2ApiResponse.featuredEvents?.forEach { fe ->
                completeEventMap[fe.eventId]?.let {
                    val featuredSchedules = it.featuredSchedules ?: mutableListOf()
                    it.featuredSchedules = featuredSchedules
                    fe.scheduleInstances.forEach { s ->
                        featuredSchedules.add(EventSchedule2(it.event.id, s.start, s.end, s.isFullDay))
                    }
                }
            }

            // originalIndex keeps the position in the trending list
            events2ApiResponse.trendingEvents?.forEachIndexed { index, te ->
                completeEventMap[te.eventId]?.let {
                    val trendingSchedules = it.trendingSchedules ?: mutableListOf()
                    it.trendingSchedules = trendingSchedules
                    te.scheduleInstances.forEach { s ->
                        trendingSchedules.add(EventSchedule2(it.event.id, s.start, s.end, s.isFullDay))
                    }
                    // Events that are not trending keep the default index 0, and an event listed
                    // twice keeps its last index.
                    it.originalIndex = index
                }
            }

            events2ApiResponse.schedules.forEach { s ->
                completeEventMap[s.eventId]?.let { event ->
                    event.schedules = (event.schedules ?: mutableListOf()).also { it.add(s) }
                }
            }

            return completeEventMap.map {
                it.value.build()
            }
        }
    }
}

/**
 * compareBy sorts false before true, so full-day events and events with no schedule come first.
 * Among these, null starts sort ahead of real ones, and the lowercase title breaks remaining ties.
 */
fun List<CompleteEvent>.sortedByFullDayAndStartTime(): List<CompleteEvent> = this.sortedWith(
        compareBy(
            { it.getCurrentScheduleOrNext?.isFullDay == false }, // full day first
            { it.getCurrentScheduleOrNext?.start },
            { it.title?.lowercase(Locale.ROOT) }
        )
)

/**
 * Uses only regular schedules relative to the selected date, and has no title tiebreak, so equal
 * entries keep their input order.
 */
fun List<CompleteEvent>.sortedByFullDayAndStartTime(selectedDate: Date): List<CompleteEvent> = this.sortedWith(
    compareBy(
        { it.getNextSchedule(selectedDate)?.isFullDay == false }, // full day first
        { it.getNextSchedule(selectedDate)?.start },
    )
)

fun List<CompleteEvent>.convertToDisplayTodaysData(): List<CompleteEvent> {
    // Filters to the current day in the venue time zone.
    return Events2Repository.filterSelectedDayEvents(this, Date(), Events2Module.currentVenueTimeZone)
        .sortedByFullDayAndStartTime()
}

fun List<CompleteEvent>.convertToDisplaySelectedDateData(selectedDate: Date, timeZone: TimeZone): List<CompleteEvent> {
    return Events2Repository.filterSelectedDayEvents(this, selectedDate, timeZone)
        .sortedByFullDayAndStartTime(selectedDate)
}

/**
 * Keeps only events with at least one regular schedule ending after now. Events that have only
 * featured or trending schedules are dropped.
 */
fun List<CompleteEvent>.convertToDisplayData(): List<CompleteEvent> {
    val selectedTimezone = Events2Module.currentVenueTimeZone
    val displayEvents = mutableListOf<CompleteEvent>()
    val now = DateTime.now(DateTimeZone.forTimeZone(selectedTimezone))

    for (event in this) {
        if (!event.schedules.isNullOrEmpty()) {
            var add = false
            for (schedule in event.schedules!!) {
                val eventEnd = DateTime(schedule.end)
                // isBefore compares instants, so the time zone attached to now does not change the
                // result.
                if (now.isBefore(eventEnd)) {
                    add = true
                }
            }
            if (add) {
                displayEvents.add(event)
            }
        }
    }

    return displayEvents.sortedByFullDayAndStartTime()
}
