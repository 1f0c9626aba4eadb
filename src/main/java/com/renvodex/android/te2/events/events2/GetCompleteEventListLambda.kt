/*
 * Reads the stored event list data from the repository and converts it into complete events.
 */
package com.renvodex.android.te2.events.events2

internal class GetCompleteEventListLambda {
  suspend fun invoke(): List<CompleteEvent> {
    val eventsListAPIData = Events2Repository.getEventsListAPIData()
    return Events2Repository.convertToCompleteEvent(eventsListAPIData)
  }
}
