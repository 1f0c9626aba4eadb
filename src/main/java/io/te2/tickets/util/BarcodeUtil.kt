/*
 * Turns text into a barcode bitmap and puts it on an ImageView, requesting 1000 by 1000 pixels. QR
 * codes are drawn pixel by pixel into an RGB_565 bitmap of the requested size. Other formats get a
 * charset hint only when the text needs one, and are copied through an int array into an ARGB_8888
 * bitmap sized by the encoded matrix. Null contents and encoding failures give a null bitmap,
 * which clears the image.
 */
package io.te2.tickets.util

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.widget.ImageView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import java.util.EnumMap

object BarcodeUtil {

    const val TAG = "BarcodeUtil"

    @Throws(WriterException::class)
    fun inflateBarcodeImage(imageView: ImageView, barcodeData: String, format: BarcodeFormat) {
        imageView.setImageBitmap(encodeAsBitmap(barcodeData, format, 1000, 1000))
    }

    @Throws(WriterException::class)
    private fun encodeAsBitmap(contents: String?, format: BarcodeFormat, img_width: Int, img_height: Int): Bitmap? {
        // Null input skips encoding entirely.
        if (contents == null) {
            return null
        }

        val writer = MultiFormatWriter()
        if (format == BarcodeFormat.QR_CODE) {
            try {
                // A WriterException here is only printed, and control falls through to the final
                // return null.
                val bitMatrix = writer.encode(contents, format, img_width, img_height)
                val bitmap = Bitmap.createBitmap(img_width, img_height, Bitmap.Config.RGB_565)
                for (i in 0 until img_width) {
                    for (j in 0 until img_height) {
                        bitmap.setPixel(i, j, if (bitMatrix.get(i, j)) Color.BLACK else Color.WHITE)
                    }
                }
                return bitmap
            } catch (e: WriterException) {
                e.printStackTrace()
            }

        } else {
            val encoding = guessAppropriateEncoding(contents)
            // The map exists only when a charset is needed; null hints leave the writer on its
            // default.
            val hints = if (encoding != null) EnumMap<EncodeHintType, Any?>(EncodeHintType::class.java) else null
            if (hints != null) {
                hints[EncodeHintType.CHARACTER_SET] = encoding
            }
            // Assigned inside try, and the catch returns, so later reads happen only after a
            // successful encode.
            lateinit var result: BitMatrix
            try {
                result = writer.encode(contents, format, img_width, img_height, hints)
            } catch (iae: IllegalArgumentException) {
                // Logs the length of the contents rather than the contents.
                Log.e(TAG, "Barcode format = $format, encoding = $encoding, contents length = ${contents.length}")

                if (hints != null)
                    for ((key, value) in hints) {
                        Log.e(TAG, "hit key = ${key.name}, hint value = $value")
                    }

                iae.printStackTrace()
                FirebaseCrashlytics.getInstance().log("Barcode format = $format, encoding = $encoding, contents length = ${contents.length}")
                FirebaseCrashlytics.getInstance().recordException(iae)
                return null
            }

            // Sizes the bitmap from the matrix, not from the requested width and height.
            val width = result.width
            val height = result.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                // Row-major layout: with width 4, pixel (1, 2) lands at 2*4+1 = 9.
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (result[x, y]) Color.BLACK else Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        }

        return null
    }

    // Any character beyond Latin-1 needs an explicit UTF-8 hint
    private fun guessAppropriateEncoding(contents: CharSequence): String? {
        for (i in 0 until contents.length) {
            // 'é' (0xE9) needs no hint, while '€' (0x20AC) returns UTF-8 at once.
            if (contents[i].toInt() > 0xFF) {
                return "UTF-8"
            }
        }
        return null
    }
}
