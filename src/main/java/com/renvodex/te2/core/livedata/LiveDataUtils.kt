package com.renvodex.te2.core.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

object LiveDataUtils {

    /**
     * Returns a [LiveData] object that emits observed updates as a pair <A, B>, but only after both values have
     * posted data.  The emitted value when subsequent [A] or [B] emitted data updates is the most recent pair of
     * <[A], [B]> values, not just the delta.
     */
    fun <A, B> zip(first: LiveData<A>, second: LiveData<B>): LiveData<Pair<A?, B?>> {
        // Nothing is emitted until both sources have dispatched once; after that, every update
        // from either side posts the latest pair.
        return MediatorLiveData<Pair<A?, B?>>().also { result ->
            var poppedA = false
            var poppedB = false
            // Pairs use these cached values, not source.value, so each side contributes what it
            // last dispatched.
            var lastA: A? = null
            var lastB: B? = null

            result.addSource<A>(first) {
                lastA = it
                if (!poppedA) {
                    poppedA = true
                }
                if (poppedB) {
                    // postValue hands off to the main thread, so quick successive updates may
                    // reach observers as one pair.
                    result.postValue(lastA to lastB)
                }
            }
            result.addSource<B>(second) {
                lastB = it
                if (!poppedB) {
                    poppedB = true
                }
                if (poppedA) {
                    result.postValue(lastA to lastB)
                }
            }
        }
    }
}
