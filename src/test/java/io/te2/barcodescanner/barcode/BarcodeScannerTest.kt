/*
 * Runs BarcodeScanner.scan on bitmaps built in the test: one drawn from a QR code that ZXing
 * encodes, and one plain white. The QR case checks the decoded raw value and that the format is
 * reported as FirebaseVisionBarcode's QR format. The blank case expects an empty list, not an
 * error.
 */
package io.te2.barcodescanner.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The scanner dialog's decoding step: a camera frame holding a QR code gives its text and format;
 * a frame without one gives nothing, so the dialog waits for the next frame.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {

    @Test
    fun qrCodeInTheFrameIsDecoded() = runBlocking {
        val barcodes = BarcodeScanner().scan(qrBitmap("TICKET-0042"))

        assertEquals(listOf("TICKET-0042"), barcodes.map { it.rawValue })
        assertEquals(FirebaseVisionBarcode.FORMAT_QR_CODE, barcodes[0].format)
    }

    @Test
    fun frameWithoutACodeGivesNothing() = runBlocking {
        // A uniform white frame holds no pattern for the decoder to find.
        val blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        assertTrue(BarcodeScanner().scan(blank).isEmpty())
    }

    private fun qrBitmap(text: String): Bitmap {
        // Asks for 240 by 240; the loop below reads the matrix's own width and height instead of
        // assuming that size.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Pixel i sits at column i % width and row i / width; with width 240, i = 241 is (1, 1),
        // and set modules become black pixels.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
