/*
 * Shows a help bottom sheet that stays expanded and closes only through its dismiss text.
 * onCreateDialog uses reflection to reach the dialog's behaviour and snaps the sheet back to
 * expanded whenever a drag starts. onCreateView wires the dismiss text to the TicketsViewModel
 * that onAttach takes from the activity, and closes the sheet when the dismiss LiveData emits
 * after that tap.
 */
package io.te2.tickets.addTickets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel

class TooltipHelpFragment : BottomSheetDialogFragment() {

    private lateinit var ticketsViewModel: TicketsViewModel
    private var dismissTxt: TextView? = null
    private var dismissPopUp = false

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setContentView(R.layout.tooltip)
        // If the field is missing or not accessible, the exception is printed and the dialog keeps
        // its default drag behaviour.
        try {
            // BottomSheetDialog keeps its behavior in a private field
            val mBehaviorField = dialog.javaClass.getDeclaredField("mBehavior")
            mBehaviorField.isAccessible = true
            val behavior = mBehaviorField[dialog] as BottomSheetBehavior<*>
            // As soon as a drag begins, the state is set back to expanded, so the sheet cannot be
            // dragged closed.
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
            R.layout.tooltip,
            container, false
        )
        dismissTxt = view.findViewById<View>(R.id.find_ticket_tooltip_dismiss) as TextView?
        dismissTxt!!.setOnClickListener {
            // The flag lets the observer act only on an emission after this tap, because LiveData
            // replays its last value when observation starts.
            dismissPopUp = true
            ticketsViewModel.addTicketDismissSelected(false)
        }
        ticketsViewModel.selectedAddTicketsDismissLiveData.observe(
            requireActivity()
        ) {
            // Clearing the flag stops later emissions from calling dismiss again.
            if (dismissPopUp) {
                dismiss()
                dismissPopUp = false
            }
        }
        return view
    }

    /**
     * Implement as we are using Activity instances for view models
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ticketsViewModel = ViewModelProviders.of(context as FragmentActivity).get(TicketsViewModel::class.java)
    }

    /**
     * An instance method that builds a separate fragment with an empty argument bundle; the
     * receiver itself is not used.
     */
    fun newInstance(): TooltipHelpFragment {
        val args = Bundle()
        val fragment =
            TooltipHelpFragment()
        fragment.arguments = args
        return fragment
    }
}
