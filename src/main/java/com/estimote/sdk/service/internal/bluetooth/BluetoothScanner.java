/*
 * Common interface for a Bluetooth scanner that can be configured, started, paused, stopped and
 * released.
 */
package com.estimote.sdk.service.internal.bluetooth;

import com.estimote.sdk.service.internal.filter.SignalState;

public interface BluetoothScanner {
    void onSignalState(SignalState signalState);

    void configure(ScanPeriodData scanPeriodData, boolean inBackground, boolean isInAnyRegion);

    boolean start();

    void pause();

    void stop();

    void release();
}
