/*
 * Full-screen activity that shows a ticket's barcode. It reads the ticket from the intent extras
 * and places a TicketBarcodeFullscreenFragment in the container. It also observes its view model's
 * back-pressed event. launchActivity builds the intent under KEY_TICKET, and onCreate reads it
 * back using the same key.
 */
package io.te2.tickets.ticketDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.tickets.entity.Te2Ticket

import io.te2.tickets.R

import java.io.Serializable

class TicketBarcodeFullscreenActivity : AppCompatActivity(), Serializable {

    val viewModel: TicketBarcodeFullscreenViewModel by viewModels()
    /**
     * Used as the LifecycleOwner when the activity observes the view model.
     */
    val owner = this

    /**
     * Each event from the view model is handled as a back press, so it closes the activity.
     */
    private val backPressedObserver = EventObserver<Unit> {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_barcode_fullscreen)

        // If the extra is missing, the value is null and the cast to the non-null Te2Ticket type
        // throws.
        val ticket: Te2Ticket = intent.extras?.get(KEY_TICKET) as Te2Ticket
        val fragment = TicketBarcodeFullscreenFragment.newInstance(ticket)
        // The transaction is added to the back stack, so super.onBackPressed pops it.
        supportFragmentManager
                .beginTransaction()
                .addToBackStack("TicketPagerFragment")
                .replace(R.id.container, fragment, "ticketBarcodeFullscreenFragment")
                .commit()

        viewModel.backPressedLiveData.observe(owner, backPressedObserver)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish runs right after that pop, so a single back press closes the activity.
        finish()
    }

    companion object {
        fun launchActivity(ticket: Te2Ticket, context: Context) {
            val intent =
                    Intent(context, TicketBarcodeFullscreenActivity::class.java).putExtra(KEY_TICKET, ticket)
            ContextCompat.startActivity(context, intent, null)
        }

        const val KEY_TICKET = "ticket"
    }
}
