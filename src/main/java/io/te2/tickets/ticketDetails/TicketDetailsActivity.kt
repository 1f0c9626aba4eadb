/*
 * Hosts the details of one ticket, looked up by the "ticketId" intent extra. The activity gets the
 * ticket from TicketsViewModel as LiveData. Each non-null value is stored, and then either a new
 * TicketDetailsFragment is placed in the container or, after recreation, the one the fragment
 * manager restored under FRAGMENT_TAG is looked up. Going back plays a slide animation.
 */
package io.te2.tickets.ticketDetails

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvodex.te2.core.tickets.entity.Te2Ticket
import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel

class TicketDetailsActivity : AppCompatActivity() {
    private lateinit var ticketsViewModel: TicketsViewModel
    private var ticket: Te2Ticket? = null
    private var ticketDetailsFragment: TicketDetailsFragment? = null

    companion object {
        private const val TAG = "TicketDetailsActivity"
        private const val FRAGMENT_TAG = TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_details_fragment_holder)
        ticketsViewModel = ViewModelProviders.of(this).get(TicketsViewModel::class.java)

        // The extra is required; if it is missing, the non-null assertion throws and the activity
        // fails to start.
        val ticketId = intent.getStringExtra("ticketId")!!
        // The observer runs on every non-null emission, not just the first one.
        ticketsViewModel.getTicketById(ticketId).observe(this, Observer {
            it?.let {
                ticket = it
                addScanTicketFragment(savedInstanceState)
            }
        })
    }

    private fun addScanTicketFragment(savedInstanceState: Bundle?) {
        val scannedTicket = ticket
        // A fragment is only added on a fresh start; after recreation the fragment manager has
        // already restored it.
        if (savedInstanceState == null && scannedTicket != null) {
            ticketDetailsFragment = TicketDetailsFragment.newInstance(scannedTicket)
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.ticket_detail_container, ticketDetailsFragment!!, FRAGMENT_TAG
                )
                .commit()
        } else {
            // This expects a fragment of this type registered under FRAGMENT_TAG; the cast throws
            // if none was restored.
            ticketDetailsFragment =
                supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as TicketDetailsFragment
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed, so the animation applies to the finishing
        // transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left)
    }
}
