/*
 * Shows a bottom sheet for when tickets are missing, with an add-ticket button, a dismiss text
 * and, in some configurations, a tappable link to legacy passes. The shared TicketsViewModel comes
 * from the host activity in onAttach, so it is ready before onCreateView attaches listeners and
 * observers. Taps do not close the sheet directly: they call the view model, and the sheet closes
 * only when the matching LiveData emits while the local flags show the tap came from this sheet.
 * onViewCreated then picks the default or dual-compatibility layout from resources and
 * TicketsModule configuration.
 */
package io.te2.tickets.addTickets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.te2.tickets.R
import io.te2.tickets.TicketsModule
import io.te2.tickets.TicketsViewModel

class TooltipDontSeeTicketHelpFragment : BottomSheetDialogFragment() {

    private lateinit var ticketsViewModel: TicketsViewModel
    private var addTicketBtn: Button? = null
    private var dismissTxt: TextView? = null
    /**
     * Set only by the dismiss text and cleared again by the add path or after a dismiss, so the
     * dismiss observer closes the sheet only for a dismiss started here.
     */
    private var dismissPopUp = false
    /**
     * Reset to false on every attach; since LiveData hands its last value to each new observer,
     * both observers ignore emissions until a control in this sheet is tapped.
     */
    private var wasDialogInteracted = false

    /**
     * A back press or outside touch reports the dismissal with true, while the dismiss text passes
     * false.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        ticketsViewModel.addTicketDismissSelected(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(activity).inflate(
            R.layout.tooltip_dont_see_tickets,
            container,
            false
        )
        addTicketBtn = view.findViewById<View>(R.id.find_ticket_tooltip_add) as Button?
        addTicketBtn?.setOnClickListener {
            wasDialogInteracted = true
            ticketsViewModel.addTicketDontSeeSelected()
        }
        // Tied to the view lifecycle; after an add tap it closes the sheet and then asks the view
        // model to start adding a ticket.
        ticketsViewModel.selectedAddTicketsDontSeeLiveData.observe(
            viewLifecycleOwner,
            {
                if (wasDialogInteracted) {
                    dismissPopUp = false
                    dismiss()
                    ticketsViewModel.addTicketSelected()
                }
            }
        )
        dismissTxt = view.findViewById<View>(R.id.find_ticket_tooltip_dismiss) as TextView?
        dismissTxt?.setOnClickListener {
            wasDialogInteracted = true
            dismissPopUp = true
            ticketsViewModel.addTicketDismissSelected(false)
        }
        // Observed with the activity as owner, so this observer stays registered for the
        // activity's lifetime, not just this sheet's view.
        ticketsViewModel.selectedAddTicketsDismissLiveData.observe(
            requireActivity(),
            {
                if (wasDialogInteracted && dismissPopUp) {
                    dismiss()
                    dismissPopUp = false
                }
            }
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Open the sheet fully expanded once it has been laid out
        view.viewTreeObserver.addOnGlobalLayoutListener {
            // Runs on every layout pass: finds the sheet container inside the dialog, opens it
            // fully and sets peek height 0, so the collapsed state shows nothing.
            val dialog = dialog as BottomSheetDialog
            val bottomSheet: FrameLayout? =
                dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            val bottomSheetBehavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = 0
        }

        if (resources.getBoolean(R.bool.enableTicketsDualityMode)) {
            val tooltipBodyTextActionTextSpan: String = resources.getString(
                R.string
                    .dual_compat_tooltip_body_action_span
            )
            showDualCompatTooltip(tooltipBodyTextActionTextSpan)
        }

        // Runs after the duality block; if both switch to the dual view, the text set here
        // replaces the clickable span, but the TextView's own click listener from
        // showDualCompatTooltip stays. The == true checks treat a null flag as false.
        if (TicketsModule.instance.ticketsConfig.useLegacyAddTicket) {
            if (TicketsModule.instance.ticketsConfig.isThemePark == true &&
                TicketsModule.instance.ticketsConfig.isMultiVenue == true
            ) {
                view.findViewById<View>(R.id.tooltip_default_view).visibility = View.GONE
                view.findViewById<View>(R.id.tooltip_dual_compatability_view).visibility =
                    View.VISIBLE
                view.findViewById<TextView>(R.id.tooltip_action_body).text =
                    this.getString(R.string.dont_see_tickets_body_passport)
            }
        } else {
            // A non-legacy config always shows the default view, undoing any switch the duality
            // block made.
            view.findViewById<View>(R.id.tooltip_default_view).visibility = View.VISIBLE
            view.findViewById<View>(R.id.tooltip_dual_compatability_view).visibility = View.GONE
            view.findViewById<TextView>(R.id.tooltip_body_tv).text =
                this.getString(R.string.dont_see_tickets_body_vrtp)
        }
    }

    /**
     * Formats the action string with the given span text and makes the inserted part tappable,
     * coloured from the theme's textColorNav attribute and not underlined; both the span and the
     * whole TextView call selectLegacyPasses.
     */
    private fun showDualCompatTooltip(tooltipBodyTextActionText: String) {
        view!!.findViewById<View>(R.id.tooltip_default_view).visibility = View.GONE
        view!!.findViewById<View>(R.id.tooltip_dual_compatability_view).visibility = View.VISIBLE

        // Create SpannableString with Action Text
        val tooltipBodyActionText: String = resources.getString(
            R.string.dual_compat_tooltip_body_action,
            tooltipBodyTextActionText
        )

        // Find default Action Text
        val actionTextStringTemplate: String =
            resources.getString(R.string.dual_compat_tooltip_body_action)

        // The span starts at the first % in the unformatted template, which is where the argument
        // is inserted; for example, a template "Tap %1$s here" gives 4, and a 6-character span
        // text covers 4 to 10.
        val tooltipDualCompatStart = getStartOfSpan(actionTextStringTemplate)
        val tooltipDualCompatPassesClickableSpan = SpannableString(tooltipBodyActionText)

        val typedValue = TypedValue()
        view!!.findViewById<View>(R.id.tooltip_default_view).context.theme
            .resolveAttribute(R.attr.textColorNav, typedValue, true)
        // With resolveRefs true, data holds the final colour value, which the span applies when it
        // draws.
        val textColor = typedValue.data
        tooltipDualCompatPassesClickableSpan.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ticketsViewModel.selectLegacyPasses()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = textColor
                }
            },
            tooltipDualCompatStart,
            (tooltipDualCompatStart + tooltipBodyTextActionText.length),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        view!!.findViewById<TextView>(R.id.tooltip_action_body).text =
            tooltipDualCompatPassesClickableSpan

        // Set on the whole TextView, so a tap anywhere on the body selects legacy passes, not only
        // a tap on the span.
        view!!.findViewById<TextView>(R.id.tooltip_action_body).setOnClickListener {
            ticketsViewModel.selectLegacyPasses()
        }
    }

    private fun getStartOfSpan(textWithString: String): Int {
        return textWithString.indexOf('%')
    }

    /**
     * Implement as we are using Activity instances for view models
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keyed to the activity, so this sheet shares one TicketsViewModel with the activity and
        // its other fragments; the cast throws if the host is not a FragmentActivity.
        ticketsViewModel = ViewModelProviders.of(context as FragmentActivity).get(
            TicketsViewModel::class.java
        )
        wasDialogInteracted = false
    }
}
