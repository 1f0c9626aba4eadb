/*
 * Fetches one day's events, then converts them in a child coroutine of the caller's scope. The
 * pending job is stored in the repository before this method waits for its result.
 */
package com.renvodex.android.te2.events.events2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class GetEventsByDateDataAsyncLambda(private val date: Date) {
  suspend fun invoke(scope: CoroutineScope): List<CompleteEvent> {
    // The API takes dates as yyyy-MM-dd. A fixed US locale keeps the digits independent of the
    // device locale.
    val apiDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
    val fetchEvent2ApiResponse = Events2Repository.fetchDataByDate(apiDate)
    val listDeferred =
      scope.async { EventsByDateListDeferredLambda(fetchEvent2ApiResponse).invoke() }
    // Remember the pending conversion for this date so it can be reused
    Events2Repository.completedEvents2ByDateDeferredPair =
      Events2Repository.DateDeferredPair(date, listDeferred)
    return listDeferred.await()
  }
}
