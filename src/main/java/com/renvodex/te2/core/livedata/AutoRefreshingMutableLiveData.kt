package com.renvodex.te2.core.livedata

/**
 * A NextRefreshingMutableLiveData that refreshes every millisecondsToRefresh ms while active.
 */
class AutoRefreshingMutableLiveData<T>(
        millisecondsToRefresh: Long,
        getFreshDataFunction: suspend () -> T?
) : NextRefreshingMutableLiveData<T>(FixedMillisecondsProvider(millisecondsToRefresh), getFreshDataFunction)
