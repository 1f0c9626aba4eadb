/*
 * Lets a user type or scan a ticket barcode and asks the view model to validate it. Work runs in
 * coroutines on the main thread under a job the fragment owns. The view model reports errors and
 * success through LiveData, which this fragment turns into messages or closes the screen. The
 * scanner dialog only fills the same text field that the validate button reads, so a tap is still
 * needed after scanning.
 */
package io.te2.tickets.validation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.util.ifNotNullOrEmpty

import io.te2.barcodescanner.fragment.BarcodeScannerFragment
import io.te2.tickets.R
import io.te2.tickets.databinding.FragmentValidateTicketBinding

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ValidateTicketFragment : Fragment(), CoroutineScope {
    private val job = Job()

    /**
     * Launched work runs on the main thread as a child of job, so every validation started from
     * the button shares that one parent.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    lateinit var viewModel: ValidateTicketViewModel
    lateinit var binding: FragmentValidateTicketBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProviders
            .of(this)
            .get(ValidateTicketViewModel::class.java)

        // Error codes are turned into a localized string here and handed back through
        // setErrorWithMessage for the layout to show. For example, 204 yields the
        // no-virtual-queues text and 500 the general one.
        viewModel.receivedErrorCode.observe(viewLifecycleOwner, Observer { errorCode ->
            // 204: the brand has no virtual queues
            val errorMessage = if (errorCode == 204) {
                getString(R.string.validate_ticket_no_virtual_queues)
            } else {
                getString(R.string.validate_ticket_general_error)
            }
            viewModel.setErrorWithMessage(errorMessage)
        })

        // A successful validation closes this screen as if the user had pressed back.
        viewModel.onValidationSuccess.observe(viewLifecycleOwner, EventObserver {
            activity?.onBackPressed()
        })

        binding = FragmentValidateTicketBinding.inflate(inflater, container, false)

        with (binding) {
            // Needed so the layout's binding expressions react to validateTicketViewModel's
            // LiveData.
            lifecycleOwner = this@ValidateTicketFragment
            validateTicketViewModel = viewModel

            validateTicketButton.setOnClickListener {
                val ticketCode = ticketBarcodeEditText.text?.toString()
                // Null or empty input skips the launch, and the returned flag then shows the
                // empty-field error instead.
                val isValidating = ifNotNullOrEmpty(ticketCode) { code ->
                    launch {
                        viewModel.validateTicket(code)
                    }
                }

                if (!isValidating) {
                    viewModel.setErrorWithMessage(getString(R.string.validate_ticket_empty_error))
                }
            }

            scanBarcodeButton.setOnClickListener {
                activity?.let {
                    scannerDialog.show(it.supportFragmentManager, "BarcodeScannerFragment")
                }
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        activity?.onAttachFragment(this)
    }

    /**
     * Created on first tap and reused afterwards. It copies the first decoded barcode's display
     * value into the text field and closes. On failure it only prints the stack trace and closes.
     */
    private val scannerDialog: BarcodeScannerFragment by lazy {
        BarcodeScannerFragment(object : BarcodeScannerFragment.BarcodeScannerListener {
            override fun onBarcodeFound(barcodeList: List<FirebaseVisionBarcode>) {
                binding.ticketBarcodeEditText.setText(barcodeList.first().displayValue)
                scannerDialog.dismiss()
            }

            override fun onError(e: Exception) {
                e.printStackTrace()
                scannerDialog.dismiss()
            }

        })
    }
}
