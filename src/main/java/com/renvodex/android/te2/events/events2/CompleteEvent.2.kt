package com.renvodex.android.te2.events.events2

import com.renvodex.android.te2.events.Events2Module
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Boolean keys sort false before true, so full-day schedules come first. An event with no schedule
 * also gets false and sorts with them. Null starts sort first, and titles are lowercased with
 * Locale.ROOT so the tiebreak does not depend on the device locale.
 */
fun List<CompleteEvent>.sortedByFullDayAndStartTime(): List<CompleteEvent> = this.sortedWith(
        compareBy(
            { it.getCurrentScheduleOrNext?.isFullDay == false }, // full day first
            { it.getCurrentScheduleOrNext?.start },
            { it.title?.lowercase(Locale.ROOT) }
        )
)

/**
 * There is no title tiebreak here, so events with equal keys keep their input order.
 */
fun List<CompleteEvent>.sortedByFullDayAndStartTime(selectedDate: Date): List<CompleteEvent> = this.sortedWith(
    compareBy(
        { it.getNextSchedule(selectedDate)?.isFullDay == false }, // full day first
        { it.getNextSchedule(selectedDate)?.start },
    )
)

fun List<CompleteEvent>.convertToDisplayTodaysData(): List<CompleteEvent> {
    return Events2Repository.filterSelectedDayEvents(this, Date(), Events2Module.currentVenueTimeZone)
        .sortedByFullDayAndStartTime()
}

fun List<CompleteEvent>.convertToDisplaySelectedDateData(selectedDate: Date, timeZone: TimeZone): List<CompleteEvent> {
    return Events2Repository.filterSelectedDayEvents(this, selectedDate, timeZone)
        .sortedByFullDayAndStartTime(selectedDate)
}

fun List<CompleteEvent>.convertToDisplayData(): List<CompleteEvent> {
    val selectedTimezone = Events2Module.currentVenueTimeZone
    val displayEvents = mutableListOf<CompleteEvent>()
    // isBefore compares instants, so the zone does not change which events pass.
    val now = DateTime.now(DateTimeZone.forTimeZone(selectedTimezone))

    // An event is kept if any of its schedules ends after now. Events with null or empty schedules
    // are dropped.
    for (event in this) {
        if (!event.schedules.isNullOrEmpty()) {
            var add = false
            for (schedule in event.schedules!!) {
                val eventEnd = DateTime(schedule.end)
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
