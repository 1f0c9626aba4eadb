package com.renvodex.te2.core.model.openinghours

import org.joda.time.LocalDate

/**
 * The opening hours of one day, one entry per area or period.
 */
class DayHours(
        val date: LocalDate,
        val hours: List<OpeningHours>
)
