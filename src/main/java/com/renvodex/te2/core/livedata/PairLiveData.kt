package com.renvodex.te2.core.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.Volatile

/**
 * A [MediatorLiveData] object that emits observed updates as a pair <T1, T2>, but only after both values have
 * posted data.  The emitted value when subsequent [T1] or [T2] emitted data updates is the most recent pair of
 * <[T1], [T2]> values, not just the delta.
 *
 */
class PairLiveData<T1 : Any?, T2 : Any?>(
        val liveData1: LiveData<T1>,
        val liveData2: LiveData<T2>
) : MediatorLiveData<Pair<T1?, T2?>?>() {

    /**
     * Flags set on each source's first dispatch and never reset; a pair posts only once both are
     * true.
     */
    @Volatile
    var liveData1HasPostedValue: Boolean = false
    @Volatile
    var liveData2HasPostedValue: Boolean = false

    /**
     * MediatorLiveData observes these sources only while this object has active observers.
     */
    init {
        addSource(liveData1) { value1 ->
            liveData1HasPostedValue = true
            if (liveData2HasPostedValue) {
                // Pairs with the other source's current value, so the pair holds the latest data
                // from both.
                postValue(Pair(value1, liveData2.value))
            }
        }
        addSource(liveData2) { value2 ->
            liveData2HasPostedValue = true
            if (liveData1HasPostedValue) {
                postValue(Pair(liveData1.value, value2))
            }
        }
    }
}
