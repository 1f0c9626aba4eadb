// Stand-in for firebase-ml-vision (barcode.FirebaseVisionBarcodeDetector), which Maven Central does
// not serve. Decoding is done by zxing (core 3.4.1), finding every barcode in the image.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseVisionBarcodeDetector implements Closeable {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Decodes on a background thread; an image with no barcode gives an empty list. */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return Tasks.call(EXECUTOR, () -> decode(image.getBitmap()));
    }

    static List<FirebaseVisionBarcode> decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binaryBitmap, hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new FirebaseVisionBarcode(result.getText(), formatOf(result.getBarcodeFormat())));
        }
        return barcodes;
    }

    private static int formatOf(BarcodeFormat format) {
        switch (format) {
            case CODE_128: return FirebaseVisionBarcode.FORMAT_CODE_128;
            case CODE_39: return FirebaseVisionBarcode.FORMAT_CODE_39;
            case CODE_93: return FirebaseVisionBarcode.FORMAT_CODE_93;
            case CODABAR: return FirebaseVisionBarcode.FORMAT_CODABAR;
            case DATA_MATRIX: return FirebaseVisionBarcode.FORMAT_DATA_MATRIX;
            case EAN_13: return FirebaseVisionBarcode.FORMAT_EAN_13;
            case EAN_8: return FirebaseVisionBarcode.FORMAT_EAN_8;
            case ITF: return FirebaseVisionBarcode.FORMAT_ITF;
            case QR_CODE: return FirebaseVisionBarcode.FORMAT_QR_CODE;
            case UPC_A: return FirebaseVisionBarcode.FORMAT_UPC_A;
            case UPC_E: return FirebaseVisionBarcode.FORMAT_UPC_E;
            case PDF_417: return FirebaseVisionBarcode.FORMAT_PDF417;
            case AZTEC: return FirebaseVisionBarcode.FORMAT_AZTEC;
            default: return FirebaseVisionBarcode.FORMAT_UNKNOWN;
        }
    }

    /**
     * Does nothing here, while the library's close releases the detector's resources; a closed
     * detector here still decodes.
     */
    @Override
    public void close() {
    }
}
