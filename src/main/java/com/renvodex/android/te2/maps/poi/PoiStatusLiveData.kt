/*
 * Polls the data provider for POI status and for virtual-queue status. A shared base class runs a
 * GlobalScope loop while the LiveData has active observers, and the two subclasses supply the
 * fetch.
 */
package com.renvodex.android.te2.maps.poi

import androidx.lifecycle.MutableLiveData
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.te2.core.model.Poi
import com.solleto.queueing.dto.QueueingPoiInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Fetches at once and then every refreshDelay milliseconds while observed, and on refreshWaitTimes;
 * nothing is fetched while wait times are disabled.
 */
abstract class WaitTimesRefreshingLiveData<T>(private var refreshDelay: Int, private var isWaitTimesEnabled: Boolean) : MutableLiveData<T>() {

    /**
     * The running poll loop; replaced on each onActive.
     */
    private var refreshJob: Job? = null

    protected abstract suspend fun fetch(): T?

    fun setRefreshDelay(refreshDelay: Int) {
        this.refreshDelay = refreshDelay
    }

    fun setIsWaitTimesEnabled(isWaitTimesEnabled: Boolean) {
        this.isWaitTimesEnabled = isWaitTimesEnabled
    }

    fun refreshWaitTimes() {
        // A one-off fetch that runs even when nothing is observing.
        GlobalScope.launch { refresh() }
    }

    private suspend fun refresh() {
        // postValue, because this runs off the main thread. A null result keeps the last value.
        if (isWaitTimesEnabled) fetch()?.let { postValue(it) }
    }

    override fun onActive() {
        super.onActive()
        refreshJob = GlobalScope.launch {
            while (isActive) {
                refresh()
                // refreshDelay is read on every pass, so setRefreshDelay takes effect from the
                // next wait.
                delay(refreshDelay.toLong())
            }
        }
    }

    override fun onInactive() {
        super.onInactive()
        // Polling stops when the last observer leaves. The next onActive starts a new loop that
        // fetches at once.
        refreshJob?.cancel()
    }
}

/** The POIs with their current wait times and operational status. */
class PoiStatusLiveData(private val mapsDataProvider: MapsDataProvider, refreshDelay: Int, isWaitTimesEnabled: Boolean) :
        WaitTimesRefreshingLiveData<List<Poi>>(refreshDelay, isWaitTimesEnabled) {
    override suspend fun fetch(): List<Poi>? = mapsDataProvider.fetchPoiStatus()
}

/** The virtual-queue state of the venue's POIs. */
class PoiVirtualQueueStatusLiveData(private val mapsDataProvider: MapsDataProvider, refreshDelay: Int, isWaitTimesEnabled: Boolean) :
        WaitTimesRefreshingLiveData<QueueingPoiInfo>(refreshDelay, isWaitTimesEnabled) {
    override suspend fun fetch(): QueueingPoiInfo? = mapsDataProvider.fetchPoiVirtualQueueStatus()
}
