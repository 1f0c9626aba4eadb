/*
 * Registers observers on a TicketsViewModel, bound to the given activity's lifecycle, that turn
 * ticket screen events into Google Analytics events and, for three events, into actions. Analytics
 * all flow through sendGAEvent. A non-empty redemption URL opens a Chrome custom tab, an
 * add-manual request calls goToAddTicketManual, and a true delete result calls showUser. All
 * observers are attached in init, and LiveData removes them when the activity is destroyed.
 */
package io.te2.refapp.tickets

import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.NavController

import com.renvodex.te2.core.customtab.displayChromeCustomTab

import io.te2.defaults.BaseApplication
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.tickets.TicketsViewModel

/**
 * This class is responsible for observing on tickets view model
 * It also send GA events on view model observation
 * @param ticketsViewModel - view model for tickets
 * @param showUser - Invoked after a ticket has been deleted
 * @param navController - NavController instance
 */
class TicketsViewModelObservers(
        val activity: AppCompatActivity,
        ticketsViewModel: TicketsViewModel,
        private val showUser: () -> Unit,
        private val goToAddTicketManual: (address: String) -> Unit,
        private val navController: NavController? = null
) {

    /**
     * Initialize Ticket ViewModel Observers
     */
    init {
        // True is logged as a dismissal via overlay and false as a plain dismissal, under the same
        // category.
        ticketsViewModel.selectedAddTicketsDismissLiveData.observe(activity, Observer {
            if (it) {
                sendGAEvent("Me - Don't See Tickets", "Dismiss Via Overlay", null)
            } else {
                sendGAEvent("Me - Don't See Tickets", "Dismiss", null)
            }
        })

        ticketsViewModel.redemptionUrlSelectedLiveData.observe(activity, Observer {
            // Null and empty URLs are ignored, so they produce neither a tab nor an event.
            if (it != null  && it != "") {
                activity.displayChromeCustomTab(it)
                sendGAEvent("Me - Ticket Details", "QSmart Redemption", null)
            }
        })
        ticketsViewModel.selectedTicketDetailsBackButtonLiveData.observe(activity, Observer {
            sendGAEvent("Me - Ticket Details", "Go Back", null)
        })
        ticketsViewModel.displayedTicketsLiveData.observe(activity, Observer {
            // Only a non-null false value sends the empty-state event; true and null send nothing.
            if (it != null && it.not()) {
                Log.d("NavigationActivity", "_PPP isTicketEmpty = $it ")
                sendGAEvent("Me - My Tickets", "No Tickets Empty State", null)
            }
        })
        ticketsViewModel.selectAddTicketHelpLiveData.observe(activity, Observer {
            // A MultiVenueHomeActivity logs the brand-level category with a tooltip label; any
            // other activity logs the add-ticket category with no label.
            if(activity is MultiVenueHomeActivity) {
                sendGAEvent("Me (Brand level)", "Add Mobile Tickets Tapped", "Order ID Tooltip Tapped")
            } else {
                sendGAEvent("Me - Add Ticket", "Order ID Tooltip", null)
            }

        })
        ticketsViewModel.addTapTicketRequestLiveData.observe(activity, Observer {
            sendGAEvent("Me - Add Ticket", "Add Ticket", null)
        })
        // The emitted string goes straight through as the address argument, and no analytics event
        // is sent.
        ticketsViewModel.addManualTicketLiveData.observe(activity, androidx.lifecycle.Observer { barCode ->
            goToAddTicketManual(barCode)
        })
        // Both delete-dialog observers build the action from the product display name, which
        // prints as "null" when absent; only the label tells No from Yes.
        ticketsViewModel.dismissTicketDeleteLiveData.observe(activity, Observer {
            it?.let {
                sendGAEvent("Me - My Tickets", "View ${it.productDetails?.displayName}", "Delete - NO")
            }
        })
        ticketsViewModel.selectedTicketDeleteLiveData.observe(activity, Observer {
            it?.let {
                sendGAEvent("Me - My Tickets", "View ${it.productDetails?.displayName}", "Delete - Yes")
            }
        })
        // Null and false are ignored; only true calls showUser.
        ticketsViewModel.deleteTicketLiveData.observe(activity, Observer {
            it?.let {
                if (it) {
                    showUser()
                }
            }
        })
    }

    /**
     * Sends GA Event
     * @param category - category for ga event
     * @param action - action for ga event
     * @param label - label for ga event
     */
    private fun sendGAEvent(category: String, action: String, label: String?) {
        BaseApplication.getInstance().googleAnalytics.sendGAEvent(category, action, label)
    }
}
