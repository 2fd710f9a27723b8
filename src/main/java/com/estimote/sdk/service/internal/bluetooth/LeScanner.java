/*
 * Implements BluetoothScanner on top of BluetoothAdapter.startLeScan and stopLeScan. The
 * constructor gets an adapter only when the device reports Bluetooth LE and a BluetoothManager is
 * available; otherwise adapter and callback stay null and start returns false. Each advertisement
 * is parsed into a ScanRecord and passed to the listener, stamped with
 * SystemClock.elapsedRealtime. configure, onSignalState and release do nothing, and stop behaves
 * the same as pause.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.estimote.sdk.service.internal.filter.SignalState;
import com.estimote.sdk.utils.Preconditions;
import com.estimote.sdk.utils.logging.Logger;

/**
 * Bluetooth scanner using the standard BluetoothAdapter.startLeScan() API.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LeScanner implements BluetoothScanner {
    private final ScanController.ScanListener listener;
    private final Context context;
    /**
     * True between a successful startLeScan and the next pause or stop.
     */
    private boolean scanning;
    private final BluetoothAdapter adapter;
    private final BluetoothAdapter.LeScanCallback leCallback;

    public LeScanner(Context context, ScanController.ScanListener listener) {
        this.context = context;
        Preconditions.checkNotNull(context, "context == null");

        this.listener = Preconditions.checkNotNull(listener, "callback == null");

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // leave adapter == null and .start() will just fail
            adapter = null;
            leCallback = null;
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                adapter = bluetoothManager.getAdapter();
                leCallback = new LeCallback();
            } else {
                adapter = null;
                leCallback = null;
            }
        }
    }

    private class LeCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, final byte[] advertisedData) {
            // elapsedRealtime counts milliseconds since boot, including deep sleep, so timestamps
            // do not jump when the wall clock is changed.
            listener.onDeviceScanned(device, rssi, com.estimote.sdk.repackaged.android_21.ScanRecord.parseFromBytes(advertisedData), SystemClock.elapsedRealtime());
        }
    }

    @Override
    public void configure(ScanPeriodData scanPeriodData, boolean inBackground, boolean isInAnyRegion) {
    }

    @Override
    public boolean start() {
        // A second start while scanning returns false without touching the adapter.
        if (!scanning) {
            if (adapter == null) {
                Logger.warn("No bluetooth adapter on this device, not starting scanning.");
                return false;
            }
            // These early returns only log a warning. Only a refused startLeScan also reports
            // onScanError, with code -1.
            if (adapter.getState() != BluetoothAdapter.STATE_ON) {
                Logger.warn("Bluetooth is off, not starting scanning");
                return false;
            }
            if (!adapter.isEnabled()) {
                Logger.warn("Bluetooth is disabled, not starting scanning");
                return false;
            }
            if (!adapter.startLeScan(leCallback)) {
                Logger.error("Bluetooth adapter did not start le scan");
                listener.onScanError(-1);
                return false;
            }
            scanning = true;
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        try {
            // The flag is cleared before stopLeScan, so a later start calls startLeScan again even
            // if stopLeScan throws, which is caught and logged.
            scanning = false;
            if (adapter != null)
                adapter.stopLeScan(leCallback);
        } catch (Exception e) {
            Logger.error("BluetoothAdapter throws unexpected exception", e);
        }
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void onSignalState(SignalState signalState) {
    }

    @Override
    public void release() {
    }
}
