/*
 * Runs on-device barcode detection on a bitmap and suspends until the detector's task completes.
 */
package io.te2.barcodescanner.barcode

import android.graphics.Bitmap
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import kotlinx.coroutines.tasks.await

/**
 * Finds the barcodes in one camera frame; an image with none gives an empty list.
 */
class BarcodeScanner {

    /**
     * A detector is fetched on each call; a failed task rethrows its exception from await.
     */
    suspend fun scan(bitmap: Bitmap): List<FirebaseVisionBarcode> =
            FirebaseVision.getInstance().visionBarcodeDetector
                    .detectInImage(FirebaseVisionImage.fromBitmap(bitmap))
                    .await()
}
