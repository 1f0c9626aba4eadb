/*
 * Receives Bluetooth LE scan broadcasts delivered through a PendingIntent and forwards them to the
 * callback of the BluetoothScanner singleton. Failures go to onScanFailed, and result lists go to
 * onScanResults.
 */
package com.ralrelix.proximity.core.bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import services.ServiceInitializer;

import logging.Logger;

import scanner.BluetoothScanner;

public class PendingIntentBluetoothScanReceiver extends BroadcastReceiver {
    public static final Logger logger = new Logger(PendingIntentBluetoothScanReceiver.class.getName());

    @Override
    final public void onReceive(Context context, Intent intent) {
        // Initialization happens first, because the scanner singleton used below relies on the
        // app's services.
        ServiceInitializer.initialize(context.getApplicationContext());

        // An intent without the error extra reads as 0 and is treated as a successful scan.
        int error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);

        if (error != 0) {
            // Scan Failed
            logger.error("BLE Scan Failed : %d", error);
            BluetoothScanner.getInstance().callback.onScanFailed();

        }
        else {
            // getParcelableArrayListExtra returns null when the extra is absent, and that null is
            // passed on to the callback unchanged.
            final ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);

            BluetoothScanner.getInstance().callback.onScanResults(scanResults);
        }
    }
}
