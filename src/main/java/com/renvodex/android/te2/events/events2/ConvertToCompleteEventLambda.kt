/*
 * Turns one API response into complete events by loading the current venue's points of interest
 * and handing both, with the configured image URL, to CompleteEvent.
 */
package com.renvodex.android.te2.events.events2

import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.events2.rest.Events2ApiResponse

internal class ConvertToCompleteEventLambda(private val events2ApiResponse: Events2ApiResponse) {
  suspend fun invoke(): List<CompleteEvent> {
    val pois = Events2Repository.getAllPoi(Events2Module.venueId)
    return CompleteEvent.createInstances(
      events2ApiResponse,
      pois,
      Events2Module.config.thumborFullURL
    )
  }
}
