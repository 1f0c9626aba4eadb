/*
 * Shows the delete-ticket error layout as a bottom sheet, and its only action, the dismiss text,
 * closes it.
 */
package io.te2.tickets.deleteTicket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.te2.tickets.R

/** Tells the user the ticket could not be deleted. */
class TooltipErrorDeleteTicketFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        val view = inflater.inflate(R.layout.tooltip_error_delete_ticket, container, false)
        view.findViewById<TextView>(R.id.delete_ticket_error_dismiss).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        /**
         * Takes no arguments, so nothing is stored in the fragment's arguments bundle.
         */
        fun newInstance(): TooltipErrorDeleteTicketFragment = TooltipErrorDeleteTicketFragment()
    }
}
