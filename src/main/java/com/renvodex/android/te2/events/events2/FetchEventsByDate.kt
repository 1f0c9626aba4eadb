/*
 * Delegates fetching the complete events for one date to Events2Repository.
 */
package com.renvodex.android.te2.events.events2

import java.util.Date

internal suspend fun fetchEventsByDate(apiDate: Date): List<CompleteEvent> {
    return Events2Repository.getEventsByDateDataAsync(apiDate)
}
