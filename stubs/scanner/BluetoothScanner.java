// Stand-in for the scanner.BluetoothScanner of the proximity/pickup SDK behind com.ralrelix, which no
// Maven Central package serves. The singleton whose callback receives the results of the BLE scans
// delivered by PendingIntent; unless another callback is set, the latest results and the count of
// failed scans are kept.
package scanner;

import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BluetoothScanner {

    public interface Callback {
        void onScanFailed();

        void onScanResults(List<ScanResult> results);
    }

    private static final BluetoothScanner INSTANCE = new BluetoothScanner();

    private List<ScanResult> lastResults = Collections.emptyList();
    private int failedScans;

    public Callback callback = new Callback() {
        @Override
        public void onScanFailed() {
            synchronized (BluetoothScanner.this) {
                failedScans++;
            }
        }

        @Override
        public void onScanResults(List<ScanResult> results) {
            synchronized (BluetoothScanner.this) {
                lastResults = results == null ? Collections.<ScanResult>emptyList() : new ArrayList<>(results);
            }
        }
    };

    private BluetoothScanner() {
    }

    public static BluetoothScanner getInstance() {
        return INSTANCE;
    }

    public synchronized List<ScanResult> getLastResults() {
        return lastResults;
    }

    public synchronized int getFailedScans() {
        return failedScans;
    }
}
