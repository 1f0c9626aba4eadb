/*
 * A closed set of requests from the map screens to the host activity, so a when over them can be
 * exhaustive. Payloads meant to be handled once are wrapped in Event, and the rest carry plain
 * values. OnGoToAccountSelected carries no data, so it is a single object.
 */
package com.renvodex.android.te2.maps

import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.VQManagementDialogConfig

/**
 * What the map screens ask the host activity to do.
 */
sealed class MapsModuleNavigationEvent {
    class OnPoiItemSelected(val event: Event<Pair<Poi, Boolean>>) : MapsModuleNavigationEvent()
    class OnVirtualQueueReserveClicked(val event: Event<VQManagementDialogConfig>) : MapsModuleNavigationEvent()
    /**
     * Carries only Unit, so it signals the tap without data.
     */
    class OnVirtualQueueWaitTimeToolTipClicked(val unit: Unit) : MapsModuleNavigationEvent()
    /**
     * Holds the whole list of activation entries for the dialog.
     */
    class OnVirtualQueueActivateToolTipClicked(val activateSessionModalDTO: List<ActivateSessionModalDTO>) : MapsModuleNavigationEvent()
    class OnVirtualQueueCancelToolTipClicked(val basicModalDTO: BasicModalDTO) : MapsModuleNavigationEvent()
    class OnSingInToolTipClicked(val unit: Unit) : MapsModuleNavigationEvent()
    class OnPoiAssociatedEventClicked(val event: Event<String>) : MapsModuleNavigationEvent()
    /**
     * Both strings of the pair travel inside one Event.
     */
    class ReportPoiAssociatedEventClicked(val event: Event<Pair<String, String>>) : MapsModuleNavigationEvent()
    object OnGoToAccountSelected : MapsModuleNavigationEvent()
    class OnFastTrackSelected(val rideId: String) : MapsModuleNavigationEvent()
    /**
     * The flag says whether the host should show or hide its bottom navigation.
     */
    class ShouldShowBottomNavigation(val shouldShow: Boolean) : MapsModuleNavigationEvent()
}
