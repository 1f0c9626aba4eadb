/*
 * One opening period, with display flags and a start-to-end schedule as Joda local times that
 * carry no date or zone.
 */
package com.renvodex.te2.core.model.openinghours

import org.joda.time.LocalTime

/**
 * One opening period: its label, whether it is open, and its start and end.
 */
class OpeningHours(
        val label: String?,
        val statusLabel: String?,
        val isOpen: Boolean,
        val displaySchedule: Boolean,
        val schedule: Schedule
) {
    class Schedule(val start: LocalTime, val end: LocalTime)
}
