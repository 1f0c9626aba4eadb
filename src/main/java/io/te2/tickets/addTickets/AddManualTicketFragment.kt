/*
 * Lets the user register a ticket either by typing an order ID and email, or by using a barcode
 * passed in at creation or scanned from this screen. newInstance puts the barcode and mode into
 * the arguments, and onCreate reads them back. onViewCreated looks up views, sets visibility by
 * mode and wires the help, submit and scan taps. onActivityCreated binds the activity-scoped
 * AddTicketViewModel and observes its result and error events, which hide the loading group,
 * re-enable the add button and report the outcome to TicketsViewModel. Every !! view reference
 * depends on onViewCreated having run first.
 */
package io.te2.tickets.addTickets

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.util.Patterns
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
import com.renvodex.te2.core.livedata.EventObserver

import io.te2.barcodescanner.fragment.BarcodeScannerFragment
import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.analytics.TicketsAnalytics
import io.te2.tickets.databinding.FragmentAddManualTicketBinding

import kotlin.Pair
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AddManualTicketFragment : Fragment(), CoroutineScope {

    /************************* Life Cycle ************************************/

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * Combined with Dispatchers.Main in coroutineContext, so every block started by launch here
     * runs on the main thread under this one parent job.
     */
    val job: CompletableJob = Job()

    /**
     * TicketsViewModel is scoped to the host activity, so state reported through it is visible to
     * other screens of that activity; it is set here, before any tap handler can use it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ticketsViewModel = ViewModelProviders.of(
            activity as FragmentActivity
        )[TicketsViewModel::class.java]
    }

    /**
     * When a key is missing, barCode falls back to null and isManual to true; reading from
     * arguments also restores both values when the fragment is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            barCode = requireArguments().getString("barCode", null)
            isManual = requireArguments().getBoolean("isManual", true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding is kept so onActivityCreated can attach the observable; the toolbar title is
        // set here because isManual is already known from onCreate.
        binding = FragmentAddManualTicketBinding.inflate(layoutInflater, container, false)
        setToolbarTitle(isManual)
        return binding?.root
    }

    /**
     * The lookups must come before setupVisibility, showHelp and submitAddedTicket, since those
     * dereference the fields with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ticketIdTxtInputLayout = view.findViewById(R.id.orderIdInputLayout)
        instructionTxt = view.findViewById(R.id.instruction_text)
        verifyEmailTxt = view.findViewById(R.id.verify_email_text)
        orderIdTxt = view.findViewById(R.id.order_ID)
        emailTxt = view.findViewById(R.id.email)
        barcodeTxt = view.findViewById(R.id.ticket_barcode_edit_text)
        errorIcon = view.findViewById(R.id.server_error_text_icon)
        serverErrorTxt = view.findViewById(R.id.server_error_text)
        setupVisibility()
        showHelp(view)
        submitAddedTicket(view)

        view.findViewById<TextView>(R.id.scan_ticket_barcode_title).apply {
            setOnClickListener {
                if (activity != null) {
                    // Ignore repeated taps within two seconds
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                        return@setOnClickListener
                    }
                    // lastClickTime starts at 0, so the first tap passes once uptime exceeds two
                    // seconds; e.g. an accepted tap at 10000 ms blocks a tap at 11500 ms (1500 <
                    // 2000) but allows one at 12100 ms. The same lazily built scannerDialog
                    // instance is shown each time.
                    scannerDialog.show(activity!!.supportFragmentManager, "BarcodeScannerFragment")
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
            this@AddManualTicketFragment.scanBarcodeBtn = this
        }
    }

    /**
     * AddTicketViewModel is scoped to the activity and can carry values from an earlier visit, so
     * reset runs before the binding and the observers are attached. Both observers use
     * viewLifecycleOwner, so they stop when this fragment's view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        TicketsAnalytics.sendTicketsAnalyticsItem(
            requireActivity(),
            TicketsAnalytics.TicketsAnalyticsItem.TicketAdd
        )
        addTicketsViewModel =
            ViewModelProviders.of(context as FragmentActivity)[AddTicketViewModel::class.java]
        addTicketsViewModel.reset()
        binding?.viewModel = addTicketsViewModel.addTicketObservable
        addTicketsViewModel.registerTicketEntitlementsStateLiveData.observe(
            viewLifecycleOwner,
            entitlementStateEventObserver
        )
        addTicketsViewModel.registerTicketErrorLiveData.observe(
            viewLifecycleOwner,
            errorEventObserver
        )
    }

    /*********************** Functions *****************************************/

    private val entitlementStateEventObserver = EventObserver<Pair<RegisterTicketResponse?, Int>> {
        // The payload pairs a response with a status code. Code 204 wins regardless of the
        // response; otherwise a null response falls to the run block and shows the server error.
        // Everything here runs only if the view and its loading group still exist. Example:
        // (response with PROCESS_BARCODE and USED, 200) gives the "used" message.
        view?.findViewById<Group>(R.id.loading_container)?.apply {
            visibility = View.GONE
            view?.findViewById<Button>(R.id.add_ticket_btn)?.isEnabled = true
            if (it.second == 204) {
                showConfirmationToast(getString(R.string.add_ticket_response_204))
            } else it.first?.let { response ->
                when (response.processingMode) {
                    ProcessingMode.PROCESS_EXISTING -> showConfirmationToast(getString(R.string.add_ticket_response_exists))
                    ProcessingMode.PROCESS_ORDER -> showConfirmationToast(getString(R.string.add_ticket_response_processing))
                    ProcessingMode.PROCESS_BARCODE -> {
                        // Only the barcode mode looks at the entitlement state: USED, CREATING and
                        // EXISTS are successes, INELIGIBLE and UNKNOWN show the generic error, and
                        // any other state does nothing.
                        when (response.entitlementsState) {
                            EntitlementsState.USED -> showConfirmationToast(getString(R.string.add_ticket_response_used))
                            EntitlementsState.CREATING -> showConfirmationToast(getString(R.string.add_ticket_response_creating))
                            EntitlementsState.EXISTS -> showConfirmationToast(getString(R.string.add_ticket_response_exists))
                            EntitlementsState.INELIGIBLE -> showError(getString(R.string.add_ticket_server_error))
                            EntitlementsState.UNKNOWN -> showError(getString(R.string.add_ticket_server_error))
                            else -> Unit
                        }
                    }
                    ProcessingMode.PROCESS_UNKNOWN -> showError(getString(R.string.add_ticket_server_error))
                    else -> Unit
                }
            } ?: run { showError(getString(R.string.add_ticket_server_error)) }
        }
    }

    /**
     * The Boolean payload is ignored; every error event restores the button and shows the same
     * generic server error.
     */
    private val errorEventObserver = EventObserver<Boolean> {
        view?.findViewById<Group>(R.id.loading_container)?.apply {
            visibility = View.GONE
            view?.findViewById<Button>(R.id.add_ticket_btn)?.isEnabled = true
            showError(getString(R.string.add_ticket_server_error))
        }
    }

    /**
     * Shows the inline error and reports a failed add, with no message, to TicketsViewModel.
     */
    private fun showError(errorMessage: String) {
        errorIcon!!.visibility = View.VISIBLE
        serverErrorTxt!!.text = errorMessage
        serverErrorTxt!!.visibility = View.VISIBLE
        ticketsViewModel.addTicketResponse(false, null)
    }

    /**
     * Shows nothing by itself: it hands the success message to TicketsViewModel, then sets the
     * activity's pending transition, sliding vertically when the isScanningTicketEnabled resource
     * is true and horizontally otherwise.
     */
    private fun showConfirmationToast(messageToDisplay: String) {
        ticketsViewModel.addTicketResponse(true, messageToDisplay)
        if (resources.getBoolean(R.bool.isScanningTicketEnabled)) {
            requireActivity().overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.slide_in_down
            )
        } else {
            requireActivity().overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_in_left
            )
        }
    }

    /**
     * Server error views always start hidden. Manual mode shows the order ID field and
     * instructions; barcode mode hides them, shows the email verification text, focuses the email
     * field and writes a non-empty barcode into orderIdTxt.
     */
    private fun setupVisibility() {
        errorIcon!!.visibility = View.GONE
        serverErrorTxt!!.visibility = View.GONE
        if (isManual) { // Manual Add of Ticket
            ticketIdTxtInputLayout!!.visibility = View.VISIBLE
            verifyEmailTxt!!.visibility = View.GONE
            instructionTxt!!.visibility = View.VISIBLE
        } else { // Scanned Barcode
            ticketIdTxtInputLayout!!.visibility = View.GONE
            verifyEmailTxt!!.visibility = View.VISIBLE
            instructionTxt!!.visibility = View.GONE
            emailTxt!!.requestFocus()
            barCode?.let {
                if (it.isNotEmpty()) {
                    orderIdTxt!!.text = it
                }
            }
        }
    }

    /**
     * Each tap builds a new TooltipHelpFragment dialog and notifies TicketsViewModel that help was
     * selected.
     */
    private fun showHelp(view: View) {
        helpIMG = view.findViewById(R.id.help)
        helpIMG!!.setOnClickListener {
            val dialog = TooltipHelpFragment().newInstance()
            dialog.show(requireActivity().supportFragmentManager, dialog.tag)
            Log.d(TAG, "_sss selectAddTicketHelp: $activity")
            ticketsViewModel.selectAddTicketHelp()
        }
    }

    /**
     * Each tap clears old errors, shows the loading group and disables the button before reading
     * input, so a second tap cannot start a parallel request.
     */
    private fun submitAddedTicket(view: View) {
        addTicketBtn = view.findViewById<Button>(R.id.add_ticket_btn)?.apply {
            setOnClickListener {
                errorIcon!!.visibility = View.GONE
                serverErrorTxt!!.visibility = View.GONE
                view?.findViewById<Group>(R.id.loading_container)?.visibility = View.VISIBLE
                view?.findViewById<Button>(R.id.add_ticket_btn)?.isEnabled = false

                Log.d(TAG, "_sss addTapTicketRequest: $activity")
                ticketsViewModel.addTapTicketRequest()

                val email = addTicketsViewModel.addTicketObservable.email
                val orderIDNumber = addTicketsViewModel.addTicketObservable.orderIDNumber
                val barcodeNumber = addTicketsViewModel.addTicketObservable.barcodeNumber

                when {
                    barcodeNumber != null && barcodeNumber != "" -> {
                        launch { addTicketsViewModel.registerTicket(barcodeNumber) }
                    }
                    orderIDNumber != null
                        && orderIDNumber != ""
                        && email != null
                        && email != ""
                        && Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                        launch { addTicketsViewModel.registerTicket(email, orderIDNumber) }
                    }
                    else -> {
                        // Invalid or empty input only undoes the loading state; no error message
                        // is shown.
                        view?.findViewById<Button>(R.id.add_ticket_btn)?.isEnabled = true
                        view?.findViewById<Group>(R.id.loading_container)?.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks the host activity to rebuild its options menu each time this screen resumes.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Casts the host to AppCompatActivity, so another host type throws; the title and up
     * navigation are set only when an action bar exists.
     */
    private fun setToolbarTitle(isManual: Boolean) {
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.let {
            if (isManual) it.setTitle(R.string.add_ticket_title) else it.setTitle(R.string.scan_ticket_title)
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    companion object {
        private const val TAG = "AddManualTicketFragment"

        /**
         * Manual mode is chosen when the barcode is null or empty: newInstance("") gives isManual
         * true, newInstance("9876") gives false.
         */
        fun newInstance(barCode: String?): AddManualTicketFragment {
            val addTicketFragment = AddManualTicketFragment()
            addTicketFragment.barCode = barCode
            val args = Bundle()
            args.putString("barCode", barCode)
            args.putBoolean("isManual", barCode.isNullOrEmpty())
            addTicketFragment.arguments = args
            return addTicketFragment
        }
    }

    /***************************** Lateinit/Lazy objects ************************************/

    private var instructionTxt: TextView? = null
    private var verifyEmailTxt: TextView? = null
    private var ticketIdTxtInputLayout: TextInputLayout? = null
    private var binding: FragmentAddManualTicketBinding? = null
    private var errorIcon: ImageView? = null
    private var serverErrorTxt: TextView? = null
    private var emailTxt: TextView? = null
    private var orderIdTxt: TextView? = null
    private var helpIMG: ImageView? = null
    private var addTicketBtn: Button? = null
    private var scanBarcodeBtn: TextView? = null
    internal var barcodeTxt: TextView? = null

    private lateinit var ticketsViewModel: TicketsViewModel
    /**
     * Activity-scoped and assigned in onActivityCreated, so the submit handler and observers must
     * not run before then.
     */
    internal lateinit var addTicketsViewModel: AddTicketViewModel

    /**
     * Built on first use and reused for every scan tap; the listener gets a reference to this
     * fragment.
     */
    internal val scannerDialog by lazy {
        BarcodeScannerFragment(ScannerDialogListener(this))
    }

    private var barCode: String? = null
    /**
     * Defaults to manual entry when no arguments are supplied.
     */
    private var isManual = true
    /**
     * Holds the elapsedRealtime value of the last scan tap that opened the scanner, in
     * milliseconds.
     */
    private var lastClickTime: Long = 0
}
