/*
 * setBarcode maps the barcode's type to a zxing format, encodes the data into a bit matrix, and
 * draws it as a black-on-white bitmap. Anything that can't be drawn (no format, empty data, an
 * encoder error) clears the image rather than leaving an older barcode. Before layout the view has
 * no size, so a default width of 280 dp is used.
 */
package com.renvodex.android.te2.messages.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.renvodex.te2.core.model.Barcode

/**
 * Shows an offer's code as a barcode image, drawn by zxing in the barcode's format. A TEXT code
 * has no image.
 */
class BarcodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatImageView(context, attrs) {

    fun setBarcode(barcode: Barcode) {
        val format = formatOf(barcode.type())
        val data = barcode.data()
        if (format == null || data.isNullOrEmpty()) {
            setImageDrawable(null)
            return
        }
        // width is 0 before the first layout; e.g. at density 2.0 the default becomes 560 px.
        val width = if (this.width > 0) this.width else dpToPx(DEFAULT_WIDTH_DP)
        // 2D formats get a square; linear ones a third of the width, e.g. 560 × 186.
        val height = when {
            this.height > 0 -> this.height
            format == BarcodeFormat.QR_CODE || format == BarcodeFormat.AZTEC || format == BarcodeFormat.DATA_MATRIX -> width
            else -> width / 3
        }
        val matrix = try {
            MultiFormatWriter().encode(data, format, width, height)
        } catch (e: WriterException) {
            setImageDrawable(null)
            return
        } catch (e: IllegalArgumentException) {
            setImageDrawable(null)
            return
        }
        // Row-major: pixel (x, y) is at y * width + x, using the matrix's own size.
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        // ARGB_8888 takes 4 bytes a pixel, so 560 × 560 is about 1.25 MB.
        setImageBitmap(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
    }

    /**
     * Truncates toward zero; e.g. 280 dp at density 2.625 gives 735 px.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * QR and QR_CODE give the same format; TEXT and null give none, so setBarcode clears the
     * image.
     */
    private fun formatOf(type: Barcode.Type?): BarcodeFormat? = when (type) {
        Barcode.Type.QR, Barcode.Type.QR_CODE -> BarcodeFormat.QR_CODE
        Barcode.Type.CODE_128 -> BarcodeFormat.CODE_128
        Barcode.Type.CODE_39 -> BarcodeFormat.CODE_39
        Barcode.Type.PDF_417 -> BarcodeFormat.PDF_417
        Barcode.Type.AZTEC -> BarcodeFormat.AZTEC
        Barcode.Type.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
        Barcode.Type.EAN_13 -> BarcodeFormat.EAN_13
        Barcode.Type.UPC_A -> BarcodeFormat.UPC_A
        Barcode.Type.TEXT, null -> null
    }

    companion object {
        private const val DEFAULT_WIDTH_DP = 280
    }
}
