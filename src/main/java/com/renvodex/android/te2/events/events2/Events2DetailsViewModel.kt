/*
 * Holds the detail-screen state for one event. init loads the event by id and publishes it. When
 * walking directions are enabled, it uses the event's POI count to decide whether the walking
 * button is shown and enabled. For exactly one POI it also publishes a walking time in seconds and
 * its display text. The venue is loaded lazily when first observed, and every coroutine runs on
 * the main dispatcher under one job that onCleared cancels.
 */
package com.renvodex.android.te2.events.events2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.te2.core.model.Venue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class Events2DetailsViewModel : ViewModel(), CoroutineScope {

    val job: CompletableJob = Job()
    /**
     * Because the dispatcher is Main, the direct .value writes inside launched blocks happen on
     * the main thread, and cancelling job stops every coroutine launched from this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private val _completeEventLiveData = MediatorLiveData<CompleteEvent?>()
    val completeEventLiveData: LiveData<CompleteEvent?> = _completeEventLiveData

    private val _walkingTimeTextLiveData = MutableLiveData<String?>()
    val walkingTimeTextLiveData: LiveData<String?> = _walkingTimeTextLiveData

    private val _walkingPathTimeLiveData = MutableLiveData<Long?>()
    val walkingPathTimeLiveData: LiveData<Long?> = _walkingPathTimeLiveData

    private val _showWalkingManButtonMediatorLiveData = MutableLiveData<Boolean?>()
    private val _enableWalkingManButtonMediatorLiveData = MutableLiveData<Boolean>()

    val showWalkingManButtonLiveData: LiveData<Boolean?> = _showWalkingManButtonMediatorLiveData
    val enableWalkingManButtonLiveData: LiveData<Boolean> = _enableWalkingManButtonMediatorLiveData

    val venueLiveData: LiveData<Venue> = object : LiveData<Venue>() {
        // Set only after a successful fetch, so a failed load emits null and retries the next time
        // the LiveData becomes active.
        var complete = false

        override fun onActive() {
            super.onActive()
            if (complete) {
                return
            }
            launch {
                val venue = try {
                    val v = Events2Repository.getVenue()
                    complete = true
                    v
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                setValue(venue)
            }
        }
    }

    fun init(eventId: String) {
        launch {
            val event = Events2Repository.getEventById(eventId)
            // The button is hidden before any checks, so a null event, a null poiList or disabled
            // directions all leave it false.
            _showWalkingManButtonMediatorLiveData.value = false
            _completeEventLiveData.postValue(event)
            val startPoiList = event?.poiList ?: return@launch
            if (!shouldShowWalkingDirections) {
                return@launch
            }
            when {
                startPoiList.isEmpty() -> {
                    _showWalkingManButtonMediatorLiveData.value = false
                }
                // Only a single POI triggers a walking-time query. For example, a null time still
                // shows the button but leaves it disabled, because enable is derived from the time
                // being non-null.
                startPoiList.size == 1 -> {
                    val walkingPathTimeInSeconds: Long?
                    try {
                        walkingPathTimeInSeconds = Events2Repository.getWalkingTimeTask(
                            startPoiList.first()
                        )
                        _walkingPathTimeLiveData.postValue(walkingPathTimeInSeconds)
                        _walkingTimeTextLiveData.postValue(getWalkingTimeText(walkingPathTimeInSeconds))
                        _showWalkingManButtonMediatorLiveData.value = true
                        _enableWalkingManButtonMediatorLiveData.value =
                            walkingPathTimeInSeconds != null
                    } catch (e: Exception) {
                        // On failure only the time and text are cleared, so the show flag stays
                        // false from the earlier reset and enable keeps whatever value it had.
                        _walkingPathTimeLiveData.postValue(null)
                        _walkingTimeTextLiveData.postValue(getWalkingTimeText(null))
                        e.printStackTrace()
                    }
                }
                // With several POIs the button is shown, but its enable flag is not set here.
                startPoiList.size > 1 -> {
                    _showWalkingManButtonMediatorLiveData.value = true
                }
            }
        }
    }

    internal val shouldShowWalkingDirections: Boolean
        get() = Events2Repository.shouldShowWalkingDirections

    internal fun getWalkingTimeText(walkingTime: Long?): String? =
            Events2Repository.getWalkingTimeText(walkingTime)

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

}
