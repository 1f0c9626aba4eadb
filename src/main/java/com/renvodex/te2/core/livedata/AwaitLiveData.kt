package com.renvodex.te2.core.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CompletableDeferred

/**
 * observeForever requires the main thread, so await() must be called there; a value already held
 * is dispatched at once.
 */
class AwaitLiveData<T>(private val liveData: LiveData<T>) {

    /**
     * A deferred completes only once, so later await() calls on this instance return the first
     * value.
     */
    private val liveDataObserved = CompletableDeferred<T>()

    /**
     * Observes the live data and returns the first value that is dispatched to the observer.
     *
     * @return the first observed value
     */
    suspend fun await(): T {

        // observer Callback function
        val observer = Observer<T> { result ->
            liveDataObserved.complete(result)
        }

        // observing live data
        liveData.observeForever(observer)

        // waiting for observer Callback function to be called
        val result = try {
            liveDataObserved.await()
        } finally {
            // once completed or cancelled, we remove the observer
            // if we don't do this, we could get some memory leaks
            liveData.removeObserver(observer)
        }

        return result
    }

}
