/*
 * Shows a bottom sheet that asks the user to confirm deleting the ticket whose id newInstance
 * stores in the arguments. onAttach fetches the activity-scoped TicketsViewModel and
 * DeleteTicketViewModel, which the click handlers and onCancel rely on. The delete button records
 * the choice, runs the deletion through DeleteTicketViewModel and reports the outcome back to
 * TicketsViewModel, opening an error sheet on failure. Dismissing, by button or by cancel, is also
 * reported to TicketsViewModel, and the sheet is held expanded.
 */
package io.te2.tickets.deleteTicket

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel

class TooltipDeleteTicketFragment : BottomSheetDialogFragment() {
    private var deleteTicketBtn: Button? = null
    private var dismissTxt: TextView? = null
    private var wasDialogInteracted = false
    private lateinit var ticketId: String
    private lateinit var ticketsViewModel: TicketsViewModel
    private lateinit var deleteTicketsViewModel: DeleteTicketViewModel
    private var dismissPopUp = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! throw unless the fragment was built through newInstance with a non-null id.
        ticketId = arguments!!.getString(TICKET_ID)!!
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Reached on a back press or an outside tap. The dismiss button calls dismiss(), which
        // does not pass through onCancel.
        ticketsViewModel.addTicketDismissSelected(true)
    }

    /**
     * Retrieve the underlying Behavior Sheet and add a listener for it
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setContentView(R.layout.tooltip_dont_see_tickets)
        try {
            // Reaches the dialog's private mBehavior field by reflection. If the field is missing
            // or inaccessible, the error is only printed and the dialog is returned without the
            // callback.
            val mBehaviorField = dialog.javaClass.getDeclaredField("mBehavior")
            mBehaviorField.isAccessible = true
            val behavior = mBehaviorField[dialog] as BottomSheetBehavior<*>
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Keep the sheet expanded while it is dragged
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.tooltip_delete_ticket, container, false)
        deleteTicketBtn = view.findViewById(R.id.find_ticket_tooltip_add)
        // Tells TicketsViewModel about the deletion first, then starts the delete for ticketId.
        // The LiveData is observed with the activity as owner, so the result is still delivered
        // after this sheet is dismissed.
        deleteTicketBtn!!.setOnClickListener {
            wasDialogInteracted = true
            ticketsViewModel.deleteTicketSelected(ticketsViewModel.ticket)
            deleteTicketsViewModel.deleteTicket(ticketId).observe(requireActivity(), Observer {
                dismiss()
                // A null or false result counts as a failure. It reports false and shows the error
                // sheet through the activity's fragment manager, which outlives this sheet.
                if (it != null && it) {
                    ticketsViewModel.deleteTicket(it)
                } else {
                    ticketsViewModel.deleteTicket(false)
                    val fragment = TooltipErrorDeleteTicketFragment.newInstance()
                    fragment.show(requireActivity().supportFragmentManager, fragment.tag)
                }
            })
        }

        dismissTxt = view.findViewById(R.id.find_ticket_tooltip_dismiss)
        dismissTxt!!.setOnClickListener {
            wasDialogInteracted = true
            dismissPopUp = true
            ticketsViewModel.dismissTicketSelected(ticketsViewModel.ticket)
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every layout pass, so each relayout pushes the sheet back to expanded. A peek
        // height of 0 leaves no partly collapsed position to stop at.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val dialog = dialog as BottomSheetDialog
            val bottomSheet =
                dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = 0
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoping to the activity shares these instances with the activity and any of its
        // fragments that ask the same provider. A host that is not a FragmentActivity makes the
        // cast throw.
        ticketsViewModel =
            ViewModelProviders.of(context as FragmentActivity).get(TicketsViewModel::class.java)
        deleteTicketsViewModel =
            ViewModelProviders.of(context as FragmentActivity).get(DeleteTicketViewModel::class.java)
        wasDialogInteracted = false
    }

    companion object {
        private const val TAG = "Tooltip"
        private const val TICKET_ID = "TICKET_ID"

        /**
         * The id goes into the arguments so that onCreate can read it back, including when the
         * fragment is recreated.
         */
        fun newInstance(ticketId: String): TooltipDeleteTicketFragment {
            val tooltip = TooltipDeleteTicketFragment()
            val args = Bundle()
            args.putString(TICKET_ID, ticketId)
            tooltip.arguments = args
            return tooltip
        }
    }
}
