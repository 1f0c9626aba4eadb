package com.renvodex.te2.core.livedata

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * MutableLiveData that, while active, updates itself immediately and then again
 * (millisecondsToNextRefresh() bounded by range 0..<inf) ms after the last refresh, using the value returned by the
 * datasource function getFreshDataFunction.
 * If the value of millisecondsToNextRefresh() is <= 0, iteration stops.
 */
open class NextRefreshingMutableLiveData<T>(
        private val millisecondsToNextRefresh: () -> Long,
        val getFreshDataFunction: suspend () -> T?
): MutableLiveData<T>() {

    private var refreshTimerJob: Job? = null
    private var lastRefreshTime: Long = 0L

    override fun onActive() {
        super.onActive()
        startRefreshTimer()
    }

    override fun onInactive() {
        super.onInactive()
        stopRefreshTimer()
    }

    private fun startRefreshTimer() {
        // Each activation launches a new job, and onInactive cancels it.
        refreshTimerJob = GlobalScope.launch {
            while (isActive) {
                // A lastRefreshTime of 0 means no refresh yet, so the first pass loads at once. It
                // is never reset, so a later activation only waits out the rest of the interval.
                val delayTime =  if (lastRefreshTime == 0L) {
                    0L
                } else {
                    val millisecondsDelay = millisecondsToNextRefresh()
                    if (millisecondsDelay <= 0) {
                        // Cancels this same job; break leaves the loop without another refresh.
                        stopRefreshTimer()
                        break
                    }
                    // Example: a 60000 ms interval with 45000 ms elapsed gives 15000. Overdue
                    // values floor at -1, and delay() returns at once for these.
                    maxOf(millisecondsDelay - (System.currentTimeMillis() - lastRefreshTime), -1L)
                }
                delay(delayTime)
                refreshData()
                // The time is taken after the fetch, so the interval counts from completion.
                lastRefreshTime = System.currentTimeMillis()
            }
        }
    }

    
    private suspend fun refreshData() {
        getFreshDataFunction()?.let { postValue(it) }
    }

    private fun stopRefreshTimer() {
        refreshTimerJob?.cancel()
    }
}
