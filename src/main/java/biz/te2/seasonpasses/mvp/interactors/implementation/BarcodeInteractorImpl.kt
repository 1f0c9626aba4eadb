/*
 * Renders a barcode by launching a coroutine on the main thread. The encoding and pixel fill run
 * on the Default dispatcher, then the listener is called back on main. The last launched job is
 * kept so cancel and reset can stop it.
 */
package biz.te2.seasonpasses.mvp.interactors.implementation

import android.graphics.Bitmap
import android.graphics.Color
import biz.te2.seasonpasses.mvp.interactors.BarcodeInteractor
import biz.te2.seasonpasses.mvp.listeners.BarcodeListener
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Draws the barcode with zxing on a background thread and reports it on the main thread. */
class BarcodeInteractorImpl : BarcodeInteractor {

    /**
     * Holds only the latest request; getBarcodeImage replaces it without cancelling an earlier
     * one.
     */
    private var job: Job? = null

    override fun getBarcodeImage(listener: BarcodeListener, data: String?, width: Int, height: Int, format: BarcodeFormat) {
        job = GlobalScope.launch(Dispatchers.Main) {
            try {
                // Empty data or a size of zero or less reaches the listener's onError through the
                // general catch below.
                if (data.isNullOrEmpty() || width <= 0 || height <= 0) throw IllegalArgumentException("No barcode data or size")
                val bitmap = withContext(Dispatchers.Default) {
                    val matrix = MultiFormatWriter().encode(data, format, width, height)
                    // Pixel index i maps to column i % width and row i / width; in a 3-wide
                    // matrix, index 7 is column 1, row 2.
                    val pixels = IntArray(matrix.width * matrix.height) {
                        if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
                    }
                    Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
                }
                listener.onBarcodeCreated(bitmap)
            } catch (e: CancellationException) {
                // Rethrown so a cancelled job ends quietly instead of reaching onError as a
                // failure.
                throw e
            } catch (e: Exception) {
                listener.onError(e.message ?: e.toString())
            }
        }
    }

    override fun reset() {
        cancel()
    }

    override fun cancel() {
        job?.cancel()
        job = null
    }
}
