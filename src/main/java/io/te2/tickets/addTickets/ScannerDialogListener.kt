/*
 * Bridges the barcode scanner to AddManualTicketFragment, writing each scan both to the visible
 * barcode field and to the view model's observable, so the form shows the value the request will
 * send.
 */
package io.te2.tickets.addTickets

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import io.te2.barcodescanner.fragment.BarcodeScannerFragment

/**
 * Puts the first scanned barcode into the add-ticket form and closes the scanner; an error only
 * closes it.
 */
class ScannerDialogListener(private val fragment: AddManualTicketFragment) : BarcodeScannerFragment.BarcodeScannerListener {
    override fun onBarcodeFound(barcodeList: List<FirebaseVisionBarcode>) {
        // Expects a non-empty list, because first() throws NoSuchElementException on an empty one.
        val barcode = barcodeList.first().displayValue
        fragment.barcodeTxt?.text = barcode
        fragment.addTicketsViewModel.addTicketObservable.barcodeNumber = barcode
        fragment.scannerDialog.dismiss()
    }

    override fun onError(e: Exception) {
        e.printStackTrace()
        fragment.scannerDialog.dismiss()
    }
}
