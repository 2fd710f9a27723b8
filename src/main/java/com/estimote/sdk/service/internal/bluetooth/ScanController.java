/*
 * Contract between scan scheduling and Bluetooth scanning. Controllers run scan cycles, react to
 * alarms and period changes, and report scanned devices, finished cycles and errors through
 * ScanListener.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ScanController {
    enum AlarmType {
        SYSTEM_ALARM,
        HANDLER_ALARM
    }

    enum AppState {
        BACKGROUND,
        FOREGROUND
    }

    interface ScanListener {
        void onDeviceScanned(BluetoothDevice device, int rssi, com.estimote.sdk.repackaged.android_21.ScanRecord scanRecord, long timestamp);
        void onScanCycleFinished();
        void onScanError(int errorCode);
    }

    void setScanPeriod(ScanPeriodData data, AppState state);

    void onAlarm(AlarmType type);

    boolean start();

    void pause();

    void stop();
}
