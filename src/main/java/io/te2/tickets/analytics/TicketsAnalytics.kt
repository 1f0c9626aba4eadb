/*
 * Forwards ticket screen views and user actions to DefaultFirebaseAnalytics, using the fixed name
 * held by each sealed-class object as the event name. Screen events also carry whether the user is
 * in the venue and the venue id, both read from TicketsModule.instance.ticketsConfig at send time.
 * Action events carry only the name.
 */
package io.te2.tickets.analytics

import android.app.Activity
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics
import io.te2.tickets.TicketsModule

object TicketsAnalytics {
    fun sendTicketsAnalyticsItem(activity: Activity, item: TicketsAnalyticsItem) {
        DefaultFirebaseAnalytics.screenDisplayed(
            activity,
            item.name,
            TicketsModule.instance.ticketsConfig.isUserInVenue(),
            TicketsModule.instance.ticketsConfig.venueId
        )
    }

    fun actionPerformed(activity: Activity, ticketsAnalyticsAction: TicketsAnalyticsAction) {
        DefaultFirebaseAnalytics.actionPerformed(activity, ticketsAnalyticsAction.name)
    }

    /**
     * Each subclass is a singleton object, so callers pick from a closed set of screen names and
     * cannot pass free text.
     */
    sealed class TicketsAnalyticsItem(val name: String) {
        object TicketDetails : TicketsAnalyticsItem("TicketDetails")
        object TicketAdd : TicketsAnalyticsItem("TicketAdd")
        object TicketPreviewPhoto : TicketsAnalyticsItem("TicketPreviewPhoto")
        object TicketConfirmPhoto : TicketsAnalyticsItem("TicketConfirmPhoto")
    }

    sealed class TicketsAnalyticsAction(val name: String) {
        object BarcodeScanEdgeAction : TicketsAnalyticsAction("barcode_scan_EDGE")
        object BarcodeFullscreenAction : TicketsAnalyticsAction("barcode_full_screen")
    }
}
