/*
 * Loads the complete event list into the repository's LiveData. On failure it clears the list and
 * posts a one-shot error event.
 */
package com.renvodex.android.te2.events.events2

import com.renvodex.te2.core.livedata.Event

internal suspend fun updateEventsListLiveData() {
    try {
        // setValue must run on the main thread, while the error signal uses postValue.
        Events2Repository.eventsListMutableLiveData.value = Events2Repository.getCompleteEventList()
    } catch (e: Exception) {
        e.printStackTrace()
        Events2Repository.eventsListMutableLiveData.value = null
        Events2Repository.showErrorLoadingEventsMutableLiveData.postValue(Event(Unit))
    }
}
