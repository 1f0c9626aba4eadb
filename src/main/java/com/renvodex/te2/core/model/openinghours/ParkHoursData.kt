package com.renvodex.te2.core.model.openinghours

/**
 * A venue's address and its opening hours by day.
 */
class ParkHoursData(
        val address: String?,
        val days: List<DayHours>
)
