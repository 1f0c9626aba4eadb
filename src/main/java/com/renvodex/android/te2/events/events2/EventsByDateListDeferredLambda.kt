/*
 * Holds one date's API response so its conversion to complete events can run later as a deferred
 * coroutine job.
 */
package com.renvodex.android.te2.events.events2

import com.renvodex.android.te2.events.events2.rest.Events2ApiResponse

internal class EventsByDateListDeferredLambda(private val fetchEvent2ApiResponse: Events2ApiResponse) {
  suspend fun invoke(): List<CompleteEvent> {
    return Events2Repository.convertToCompleteEventTask(fetchEvent2ApiResponse)
  }
}
