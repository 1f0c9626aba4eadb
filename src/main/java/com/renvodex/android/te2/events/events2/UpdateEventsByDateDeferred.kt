package com.renvodex.android.te2.events.events2

import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Callers asking for the same date share one query while it is pending or after it succeeds, so
 * the fetch runs once; a failed query is retried.
 */
internal suspend fun CoroutineScope.updateEventsByDateDeferred(apiDate: Date): List<CompleteEvent>? {

    val pair = Events2Repository.completedEvents2ByDateDeferredPair

    // Only one date is tracked, so asking for a different date replaces it.
    val deferred = if (pair != null && apiDate == pair.date) {

        val existingEventDeferred = pair.deferred

        if (!existingEventDeferred.isCompleted) {
            // Still pending, so return the same deferred query
            existingEventDeferred
        } else if (existingEventDeferred.getCompletionExceptionOrNull() == null) {
            // Completed, not exception - so return the same deferred query
            existingEventDeferred
        } else {
            // Complete, but with a failure - trigger new query
            async(Dispatchers.IO) { fetchEventsByDate(apiDate) }
        }
    } else {
        // No prior query tracked - trigger new query
        async(Dispatchers.IO) { fetchEventsByDate(apiDate) }
    }

    // Make sure the latest deferred query is what is tracked for future invocations of this method
    Events2Repository.completedEvents2ByDateDeferredPair = Events2Repository.DateDeferredPair(apiDate, deferred)

    // A failed fetch throws here for every caller sharing this deferred.
    return deferred.await()
}
