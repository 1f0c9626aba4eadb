/*
 * Each call reads whether the user is in the venue and the venue id from Events2Module at that
 * moment and passes them along with the screen name.
 */
package com.renvodex.android.te2.events.analytics

import android.app.Activity
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics

/**
 * Screen views of the events module, sent through DefaultFirebaseAnalytics with the item's name as
 * the screen name.
 */
object EventsAnalytics {

    /**
     * The string given to each object is what analytics records, so changing it changes the
     * reported screen name.
     */
    sealed class EventsAnalyticsItem(val name: String) {
        object EventList : EventsAnalyticsItem("EventList")
        object EventListTrending : EventsAnalyticsItem("EventListTrending")
        object EventFeatureEvent : EventsAnalyticsItem("EventFeatureEvent")
        object EventDetails : EventsAnalyticsItem("EventDetails")
        object EventDetailCta : EventsAnalyticsItem("EventDetailCta")
    }

    /**
     * A null itemId is sent as an empty string.
     */
    fun sendEventsAnalyticsItem(activity: Activity, item: EventsAnalyticsItem, itemId: String?) {
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, Events2Module.isUserInVenue(),
                Events2Module.venueId, itemId ?: "")
    }
}
