/*
 * Fetches events for a date string already in API form and converts them to complete events. The
 * Play services task is completed with the list, or with the exception thrown by either step.
 */
package com.renvodex.android.te2.events.events2

import com.google.android.gms.tasks.TaskCompletionSource

internal class GetEventsByDateDataLambda(
  private val apiDate: String,
  private val taskCompletionSource: TaskCompletionSource<List<CompleteEvent>>
) {
  suspend fun invoke() {
    try {
      val fetchDataByDate = Events2Repository.fetchDataByDate(apiDate)
      val completeEvents = Events2Repository.convertToCompleteEventTask(fetchDataByDate)
      taskCompletionSource.setResult(completeEvents)
    } catch (e: Exception) {
      taskCompletionSource.setException(e)
    }
  }
}
