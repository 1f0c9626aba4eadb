/*
 * Lists trending events by supplying the trending live data and trending-specific reports, keeping
 * the base class's date conversion.
 */
package com.renvodex.android.te2.events.fragment

class TrendingEventsListFragment: CommonEventsListFragment() {

    override fun getLiveData() = events2ViewModel.trendingEvent2LiveData

    override fun reportNoEvents() {
        events2ViewModel.reportNoTrendingEventsShown(true)
    }

    override fun reportItemClicked(eventTitle: String) {
        events2ViewModel.reportTrendingEventItemClicked(eventTitle)
    }

}
