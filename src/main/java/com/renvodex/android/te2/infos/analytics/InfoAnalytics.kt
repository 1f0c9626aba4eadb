/*
 * A singleton that sends screen-view events through DefaultFirebaseAnalytics. It also publishes
 * park-hours interactions as Event values on LiveData that the host observes. Each report posts a
 * fresh Event object, so repeated identical taps still arrive as new values.
 */
package com.renvodex.android.te2.infos.analytics

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics
import com.renvodex.te2.core.livedata.Event

/**
 * Screen views of the info module, and its park-hours taps as events the host's analytics observes.
 */
object InfoAnalytics {

    /**
     * Each item's name is the screen name sent with the screen-view event.
     */
    sealed class InfoAnalyticsItem(val name: String) {
        object ParkHours : InfoAnalyticsItem("ParkHours")
        object WebView : InfoAnalyticsItem("InfoWebView")
    }

    fun sendInfoAnalyticsItem(activity: Activity, item: InfoAnalyticsItem, isUserInVenue: Boolean, uiVenueId: String, itemId: String? = "") {
        // A null itemId is sent as an empty string.
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, isUserInVenue, uiVenueId, itemId ?: "")
    }

    /**
     * Because these live in an object, they last as long as the process, and an observer that
     * attaches later receives the last posted Event.
     */
    val reportHoursAndDirectionsTappedFromHomeLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportHoursAndDirectionsTappedFromInfoLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportGetDirectionToParkTappedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportDatesScrollArrowsTappedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportDatesScrollSwipedLiveData: LiveData<Event<Unit>> = MutableLiveData()

    /**
     * postValue works from any thread. When several posts happen before the main thread runs, only
     * the last one is delivered.
     */
    private fun LiveData<Event<Unit>>.report() = (this as MutableLiveData).postValue(Event(Unit))

    fun reportHoursAndDirectionsTappedFromHome() = reportHoursAndDirectionsTappedFromHomeLiveData.report()

    fun reportHoursAndDirectionsTappedFromInfo() = reportHoursAndDirectionsTappedFromInfoLiveData.report()

    fun reportGetDirectionToParkTapped() = reportGetDirectionToParkTappedLiveData.report()

    fun reportDatesScrollArrowsTapped() = reportDatesScrollArrowsTappedLiveData.report()

    fun reportDatesScrollSwiped() = reportDatesScrollSwipedLiveData.report()
}
