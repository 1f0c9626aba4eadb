/*
 * Loads every point of interest for the configured venue inside a coroutine. It reports the list,
 * or any exception thrown while loading, through a Play services task.
 */
package com.renvodex.android.te2.events.events2

import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.te2.core.model.Poi

internal class GetAllPoiTaskLambda(private val taskCompletionSource: TaskCompletionSource<List<Poi>>) {
  suspend fun invoke() {
    try {
      val pois = Events2Repository.getAllPoi(Events2Module.venueId)
      taskCompletionSource.setResult(pois)
    } catch (e: Exception) {
      e.printStackTrace()
      taskCompletionSource.setException(e)
    }
  }
}
