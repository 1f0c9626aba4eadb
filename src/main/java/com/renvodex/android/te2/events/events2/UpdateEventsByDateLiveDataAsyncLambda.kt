/*
 * Passes the given date to the repository's async by-date lookup and returns its complete events.
 */
package com.renvodex.android.te2.events.events2

import java.util.Date

internal class UpdateEventsByDateLiveDataAsyncLambda(private val apiDate: Date) {
  suspend fun invoke(): List<CompleteEvent> {
    return Events2Repository.getEventsByDateDataAsync(apiDate)
  }
}
