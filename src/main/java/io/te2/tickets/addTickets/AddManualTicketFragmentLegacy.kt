/*
 * Shows a form for adding a ticket by order ID and email, either in manual mode or in a mode
 * prefilled from a scanned barcode, and submits it through view models scoped to the activity.
 * Mode and barcode come from the fragment arguments read in onCreate. onCreateView resets the
 * add-ticket view model and binds its observable to the layout. onViewCreated then caches the
 * views, sets their visibility and wires the help and submit buttons. When both observable values
 * are set, a submit tap launches a main-thread coroutine under job that awaits addTicket and
 * reports the outcome to TicketsViewModel.
 */
package io.te2.tickets.addTickets

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.analytics.TicketsAnalytics
import io.te2.tickets.databinding.FragmentAddManualTicketLegacyBinding
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AddManualTicketFragmentLegacy : Fragment(),
        CoroutineScope {

    /**
     * Parent of the coroutines the fragment launches. onDestroyView cancels only its children, so
     * the job itself stays active and a recreated view can launch again.
     */
    val job: CompletableJob = Job()

    /**
     * Launches default to the main thread, so the view updates inside launch blocks run on the UI
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    lateinit var addTicketsViewModel: AddTicketViewModel
    lateinit var ticketsViewModel: TicketsViewModel

    var serverErrorTxt : TextView? = null
    var errorIcon : ImageView? = null
    private var barCode: String? = null
    private var isManual: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Both view models are scoped to the host activity, so other fragments in that activity
        // share their state. The cast throws ClassCastException if the host is not a
        // FragmentActivity.
        addTicketsViewModel =
                ViewModelProviders.of(context as FragmentActivity).get(AddTicketViewModel::class.java)

        ticketsViewModel =
                ViewModelProviders.of(activity as FragmentActivity).get(TicketsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments replace the field set by newInstance, so a fragment recreated from saved state
        // gets the same barcode and mode. Without arguments the defaults stay: no barcode, manual
        // mode.
        if (arguments != null) {
            barCode = requireArguments().getString("barCode", null)
            isManual = requireArguments().getBoolean("isManual", true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Runs on every view creation, before the binding receives addTicketObservable.
        addTicketsViewModel.reset()

        val binding = FragmentAddManualTicketLegacyBinding.inflate(layoutInflater, container, false).apply {
            viewModel = addTicketsViewModel.addTicketObservable
        }
        setToolbarTitle(isManual)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are cached in nullable fields that are later used with !!, so the helpers and
        // click handlers must only run after this point.
        ticketIdTxtInputLayout = view.findViewById(R.id.orderIdInputLayout)
        instructionTxt = view.findViewById(R.id.instruction_text)
        verifyEmailTxt = view.findViewById(R.id.verify_email_text)
        barCodeTxt = view.findViewById(R.id.order_ID)
        emailTxt = view.findViewById(R.id.email)
        errorIcon = view.findViewById(R.id.server_error_text_icon)
        serverErrorTxt = view.findViewById(R.id.server_error_text)
        setupVisibility()
        showHelp(view)
        submitAddedTicket(view)
    }

    private fun setupVisibility() {
        errorIcon!!.visibility = View.GONE
        serverErrorTxt!!.visibility = View.GONE

        // Manual mode shows the order ID input and instructions and focuses the ID field. Scan
        // mode hides them, shows the email verification text, focuses email and prefills order_ID
        // with a non-empty barcode, e.g. a barcode of 123 is placed in that field.
        if (isManual) {
            ticketIdTxtInputLayout!!.visibility = View.VISIBLE
            verifyEmailTxt!!.visibility = View.GONE
            instructionTxt!!.visibility = View.VISIBLE
            barCodeTxt!!.requestFocus()
        } else {
            ticketIdTxtInputLayout!!.visibility = View.GONE
            verifyEmailTxt!!.visibility = View.VISIBLE
            instructionTxt!!.visibility = View.GONE
            emailTxt!!.requestFocus()
            if (barCode != null && barCode!!.isNotEmpty()) {
                barCodeTxt!!.text = barCode
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        TicketsAnalytics.sendTicketsAnalyticsItem(requireActivity(), TicketsAnalytics.TicketsAnalyticsItem.TicketAdd)
    }

    private fun showHelp(view: View) {
        helpIMG = view.findViewById(R.id.help)
        // Each tap shows a new tooltip dialog on the activity's fragment manager and notifies
        // TicketsViewModel.
        helpIMG!!.setOnClickListener {
            val tooltipHelp = TooltipHelpFragment().newInstance()
            tooltipHelp.show(requireActivity().supportFragmentManager, tooltipHelp.tag)
            Log.d("AddManualTicketFragment", "_sss selectAddTicketHelp: " +activity)
            ticketsViewModel.selectAddTicketHelp()
        }
    }

    private fun submitAddedTicket(view: View) {
        addTicketBtn = view.findViewById(R.id.add_ticket_btn)
        addTicketBtn!!.setOnClickListener {
            errorIcon!!.visibility = View.GONE
            serverErrorTxt!!.visibility = View.GONE

            // The button stays disabled while a request is pending. Each path below re-enables it,
            // either after addTicket returns or at once when a value was missing.
            getView()!!.findViewById<Button>(R.id.add_ticket_btn).isEnabled = false
            Log.d("AddManualTicketFragment", "_sss addTapTicketRequest: " +activity)
            ticketsViewModel.addTapTicketRequest()

            // Missing values are copied from the text fields into the observable only
            val emailAddress = addTicketsViewModel.addTicketObservable.email
            if (emailAddress == null) {
                addTicketsViewModel.addTicketObservable.email = emailTxt!!.text.toString()
            }

            val ticketID = addTicketsViewModel.addTicketObservable.orderIDNumber
            if (ticketID == null) {
                addTicketsViewModel.addTicketObservable.orderIDNumber = barCodeTxt!!.text.toString()
            }

            // ticketID and emailAddress hold the values read before the copies above. A tap on
            // which either was null therefore only fills the observable and re-enables the button.
            // For example, if the observable email is null on the first tap, that tap copies the
            // typed email, and the request is sent on a later tap once both values are set.
            if (ticketID != null && emailAddress != null) {
                launch {
                    getView()!!.findViewById<Group>(R.id.loading_container).visibility = View.VISIBLE
                    // Suspends until addTicket returns. If the view is destroyed meanwhile,
                    // onDestroyView cancels this child coroutine.
                    val success = addTicketsViewModel.addTicket(ticketID, emailAddress)
                    getView()!!.findViewById<Group>(R.id.loading_container).visibility = View.GONE
                    getView()!!.findViewById<Button>(R.id.add_ticket_btn).isEnabled = true

                    if (success) {
                        // The resource flag picks the activity transition: up/down slides when
                        // scanning is enabled, right/left slides otherwise.
                        if (addTicketBtn!!.resources.getBoolean(R.bool.isScanningTicketEnabled)) {
                            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_down)
                        } else {
                            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left)
                        }
                    } else {
                        errorIcon!!.visibility = View.VISIBLE
                        serverErrorTxt!!.visibility = View.VISIBLE
                    }
                    // Called for both outcomes, after the UI is updated, and passes the
                    // processing-time message.
                    ticketsViewModel.addTicketResponse(success, getString(R.string.ticket_requires_processing_time))
                }
            } else {
                getView()!!.findViewById<Button>(R.id.add_ticket_btn).isEnabled = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks the activity to rebuild its options menu each time this screen resumes.
        activity?.invalidateOptionsMenu()
    }

    override fun onDestroyView() {
        // Cancels pending submit coroutines, which call getView()!! once they resume.
        job.cancelChildren()
        super.onDestroyView()
    }

    private fun setToolbarTitle(isManual: Boolean) {
        // Requires the host to be an AppCompatActivity. When it has no support action bar, the
        // title and up navigation are left unchanged.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.let {
            if (isManual) {
                actionBar.setTitle(R.string.add_ticket_title)
            } else {
                actionBar.setTitle(R.string.scan_ticket_title)
            }
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Assigned in onViewCreated, showHelp and submitAddedTicket; null until the view exists.
     */
    private var ticketIdTxtInputLayout: TextInputLayout? = null
    private var instructionTxt : TextView? = null
    private var verifyEmailTxt : TextView? = null
    private var barCodeTxt : TextView? = null
    private var emailTxt : TextView? = null
    private var addTicketBtn : Button? = null
    private var helpIMG: ImageView? = null

    companion object {
        fun newInstance(barCode: String?): AddManualTicketFragmentLegacy {
            val fragment = AddManualTicketFragmentLegacy()
            fragment.barCode = barCode
            val args = Bundle()
            args.putString("barCode", barCode)
            // isManual is true for a null or empty barcode: null or an empty string gives manual
            // mode, and any other string gives scan mode. The field assignment above is
            // overwritten from these arguments in onCreate.
            args.putBoolean("isManual", barCode == null || barCode.isEmpty())
            fragment.arguments = args
            return fragment
        }
    }
}
