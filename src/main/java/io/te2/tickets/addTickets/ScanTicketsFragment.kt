/*
 * The permission request goes through the activity, so the activity receives the result and must
 * forward its grant array to startScanner. Both ways out pop this screen and then write the
 * barcode into the activity-scoped tickets view model.
 */
package io.te2.tickets.addTickets

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

import io.te2.barcodescanner.fragment.BarcodeScannerFragment
import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel

/**
 * Full screen ticket scanner. It asks the activity for the camera (request code 56, which the
 * activity hands back to [startScanner]), then runs the barcode scanner inside it. The first code
 * found, or an empty one when the camera is refused, goes to the add-ticket form through the
 * tickets view model, and this screen leaves the back stack.
 */
class ScanTicketsFragment : Fragment() {

    private lateinit var ticketsViewModel: TicketsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the add-ticket form reads the same view model that this
        // screen writes the barcode into.
        ticketsViewModel = ViewModelProviders.of(requireActivity()).get(TicketsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_scan_tickets, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a recreation the child fragment manager restores the scanner itself.
        if (savedInstanceState != null) return
        // If the camera is already granted, the request is skipped and the scanner starts as if
        // the grant had just arrived.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner(intArrayOf(PackageManager.PERMISSION_GRANTED))
        } else {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    /**
     * The camera permission result: granted runs the scanner, refused goes to the form without a
     * code.
     */
    fun startScanner(grantResults: IntArray) {
        // The result can arrive after this screen was removed; a detached fragment does nothing
        // with it.
        if (!isAdded) return
        // An empty result array, which an interrupted request can produce, counts as refused.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // The scanner is embedded in this screen rather than shown as a dialog. The permission
            // result can arrive before the activity resumes, hence the state-loss commit.
            childFragmentManager.beginTransaction()
                    .replace(R.id.scan_tickets_container, BarcodeScannerFragment(scannerListener))
                    .commitAllowingStateLoss()
        } else {
            onScanFinished("")
        }
    }

    private val scannerListener = object : BarcodeScannerFragment.BarcodeScannerListener {
        override fun onBarcodeFound(barcodeList: List<FirebaseVisionBarcode>) {
            // Only the first barcode of a frame is used; a null display value becomes an empty
            // string.
            onScanFinished(barcodeList.first().displayValue.orEmpty())
        }

        // A frame that fails to decode is skipped; the scanner goes on with the next one.
        override fun onError(e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onScanFinished(barcode: String) {
        // A result arriving after detachment is dropped.
        if (!isAdded) return
        // Removes this screen before handing the code over, so the form shown next gets it; an
        // empty string means no code was scanned.
        parentFragmentManager.popBackStack()
        ticketsViewModel.addManualTicketLiveData.value = barcode
    }

    companion object {
        /**
         * The activity must match this code in its permission callback to route the result here.
         */
        const val REQUEST_CAMERA_PERMISSION = 56

        @JvmStatic
        fun newInstance() = ScanTicketsFragment()
    }
}
