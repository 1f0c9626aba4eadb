/*
 * BarcodeInteractorImpl calls these on the main thread, with the exception message or its string
 * as the error.
 */
package biz.te2.seasonpasses.mvp.listeners;

import android.graphics.Bitmap;

/** Result of drawing a barcode: its image, or an error message. */
public interface BarcodeListener {
    void onBarcodeCreated(Bitmap barcode);

    void onError(String error);
}
