/*
 * Helpers that pick from an event's schedules by time.
 */
package com.renvodex.android.te2.events.events2.rest

import java.util.Date
import org.joda.time.DateTime

/**
 * The schedule running now, else the first that starts later; null when all have ended.
 */
fun List<EventSchedule2>.getCurrentPartialScheduleOrNext(): EventSchedule2? {
    val now = Date()
    // A schedule is running when it starts at or before now and ends after now. The first running
    // schedule in list order wins; otherwise the earliest start still ahead wins.
    return firstOrNull { !now.before(it.start) && now.before(it.end) }
            ?: filter { it.start.after(now) }.minByOrNull { it.start }
}

/**
 * The schedules that have not ended at time.
 */
fun filterOutPastSchedules(schedules: List<EventSchedule2>, time: DateTime): List<EventSchedule2> =
        schedules.filter { time.isBefore(DateTime(it.end)) }
