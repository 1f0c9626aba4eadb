/*
 * Callers pass the data, size and zxing format with a listener that receives the image or an
 * error. reset and cancel end the current request.
 */
package biz.te2.seasonpasses.mvp.interactors;

import biz.te2.seasonpasses.mvp.listeners.BarcodeListener;

import com.google.zxing.BarcodeFormat;

/** Draws a barcode image off the main thread. */
public interface BarcodeInteractor {
    void getBarcodeImage(BarcodeListener listener, String data, int width, int height, BarcodeFormat format);

    /** Drops the request in progress; a new one can follow. */
    void reset();

    void cancel();
}
