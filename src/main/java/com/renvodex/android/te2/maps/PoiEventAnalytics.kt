/*
 * Shared stream of associated-event clicks on the POI detail screen; it holds no value until
 * something sets one.
 */
package com.renvodex.android.te2.maps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.livedata.Event

/**
 * Associated-event clicks on the POI detail screen, as events the host's analytics observes: the
 * pair is the two names that MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked carries.
 */
object PoiEventAnalytics {

    val reportPoiAssociatedEventClicked: LiveData<Event<Pair<String, String>>> = MutableLiveData()
}
