/*
 * Picks what the home screen shows from raw event and message lists. Show events are dropped and
 * the rest are ordered by next upcoming start, then title. Promoted events win outright; without
 * any, the two soonest upcoming events are chosen, unless the app config marks a theme park. Both
 * the ordering and the scan rest on getMinDateAfterNow, which reads the clock on each call.
 */
package io.te2.refapp.home

import android.util.Log

import com.renvodex.te2.core.model.Event
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageType

import io.te2.defaults.BaseApplication

import java.util.Collections
import java.util.Date

object HomeUtil {

    /**
     * Orders events by their earliest start after now. An event with no upcoming start sorts
     * before one that has one, and equal dates fall back to title order with a null title first.
     */
    private val mEventComparator = Comparator<Event> { event1, event2 ->
        val minDate1 = getMinDateAfterNow(event1)
        val minDate2 = getMinDateAfterNow(event2)

        if (minDate1 == null && minDate2 == null)
            0
        else if (minDate1 == null)
            -1
        else if (minDate2 == null)
            1
        else {
            val minDateCompare = minDate1.compareTo(minDate2)
            if (minDateCompare == 0) {
                val title1 = event1.title
                val title2 = event2.title
                if (title1 == null && title2 == null)
                    0
                else if (title1 == null)
                    -1
                else if (title2 == null)
                    1
                else
                    title1.compareTo(title2)
            } else
                minDateCompare
        }
    }

    /**
     * Returns the promoted non-show events if there are any, otherwise the next two events soonest
     * according to start date/time.
     */
    fun getEventsToDisplay(eventList: List<Event>?): MutableList<Event> {
        var eventPromoted = false
        val homeEvents = ArrayList<Event>()

        // A null or empty input skips everything and returns an empty list.
        if (eventList?.isNotEmpty() == true) {
            val nonShowEvents = eventList.filter { !it.isShow } as ArrayList
            Collections.sort(nonShowEvents, mEventComparator)

            // Add promoted events to the top of the list
            val promotedEvents = extractPromotedEvents(nonShowEvents)
            // When one or more events are promoted, only they are returned, in the comparator's
            // order, and the soonest-events scan below is skipped.
            if (promotedEvents.isNotEmpty()) {
                homeEvents.addAll(promotedEvents)
                eventPromoted = true
            }

            // Scan already-sorted list to primarily find and add the event with the closest minTime
            if (!eventPromoted) {
                Log.d("_TAG", "setEventList: !extractPromotedEvents")
                // has no promoted events, look for soon ones in 'real time'
                var eventWithMinDate: Event? = null
                var eventWithSecondMinDate: Event? = null
                // Date(Long.MAX_VALUE) stands for "no date yet", so the first upcoming event
                // always beats it.
                var minDate = Date(Long.MAX_VALUE)
                var secondMinDate = Date(Long.MAX_VALUE)
                nonShowEvents?.forEach {
                    val minDateAfterNow = getMinDateAfterNow(it)
                    if (!it.isShow && minDateAfterNow != null) {
                        // A new earliest date pushes the previous earliest down to second place.
                        // For example, scanning events starting 1h, 2h and 3h ahead makes the 1h
                        // event earliest and the 2h event second, while the 3h event matches
                        // neither.
                        if (minDateAfterNow.before(minDate)) {
                            secondMinDate = minDate // save last before overwriting
                            eventWithSecondMinDate = eventWithMinDate
                            minDate = minDateAfterNow
                            eventWithMinDate = it
                        } else { // check for second soon event
                            if (minDateAfterNow.before(secondMinDate)) {
                                secondMinDate = minDateAfterNow
                                eventWithSecondMinDate = it
                            }
                        }
                    }
                }

                val periConfig = BaseApplication.getInstance().baseModuleConfig
                // A missing config counts as not a theme park, so events are shown; with themePark
                // true the result stays empty.
                val shouldShowEvents = !(periConfig?.themePark ?: false)
                if (shouldShowEvents) {
                    if (eventWithMinDate != null && !homeEvents.contains(eventWithMinDate)) {
                        Log.d("_TAG", "setEventList: minDateEvent")
                        homeEvents.add(eventWithMinDate)
                    }
                    if (eventWithSecondMinDate != null && !eventPromoted && !homeEvents.contains(eventWithSecondMinDate)) {
                        Log.d("_TAG", "setEventList: secondMinDateEvent")
                        homeEvents.add(eventWithSecondMinDate)
                    }
                }
            }
        }

        return homeEvents
    }

    /**
     * Keeps only recommendation messages, in their original order.
     */
    fun getMessagesToDisplay(messages: List<Message>): List<Message> {
        val displayMessages = mutableListOf<Message>()

        messages.forEach {
            if (it.messageType === MessageType.RECOMMENDATION) {
                displayMessages.add(it)
            }
        }

        return displayMessages
    }

    /**
     * Collects promoted events in the order of the given list and leaves that list unchanged.
     */
    private fun extractPromotedEvents(sortedList: MutableList<Event>): MutableList<Event> {
        val newList = mutableListOf<Event>()

        sortedList.forEach { // allows multiple promoted events
            if (it.isPromoted) {
                newList.add(it)
                Log.d("_TAG", "setEventList: has promoted events")
            }
        }
        return newList
    }

    /**
     * Returns the earliest start time strictly after the moment of the call, or null when every
     * start is past or the event has no times.
     */
    private fun getMinDateAfterNow(event: Event): Date? {
        val currentDate = Date()
        var minDate = Date(Long.MAX_VALUE)

        event.getEventTimes().forEach {
            if (it.start.after(currentDate)) {
                if (it.start.before(minDate))
                    minDate = it.start
            }
        }

        return if (minDate == Date(Long.MAX_VALUE)) null else minDate
    }

}
