/*
 * Lists today's events by supplying the view model's general events live data and the today
 * conversion to CommonEventsListFragment, and sends empty results and clicks to today-specific
 * view model reports.
 */
package com.renvodex.android.te2.events.fragment

import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.events.events2.convertToDisplayTodaysData

class TodayEventsListFragment: CommonEventsListFragment() {

    override fun getLiveData() = events2ViewModel.eventsListLiveData

    override fun convertDateData(eventsList: List<CompleteEvent>) = eventsList.convertToDisplayTodaysData()

    override fun reportNoEvents() {
        events2ViewModel.reportNoEventsForToday(true)
    }

    override fun reportItemClicked(eventTitle: String) {
        events2ViewModel.reportEventItemClicked(eventTitle)
    }

}
