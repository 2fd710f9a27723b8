/*
 * Gives each Bluetooth device its own KalmanRssiFilter and runs each reading through it, unless
 * the DISABLE_SIGNAL_FILTERING flag is set for the context. Nearables get a 10 s reset interval
 * and other types get 5 s. Devices not seen for over 30 s are dropped during cleanup, which runs
 * at most once per 30 s of reading timestamps. A device that returns after being dropped starts
 * with a fresh filter.
 */
package com.estimote.sdk.service.internal.filter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.estimote.sdk.connection.internal.DeviceType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SignalFilterManager {
    private Map<BluetoothDevice, DeviceEntry> devices = new ConcurrentHashMap<>();
    private Long lastCleanupTime;
    private Context context;

    public SignalFilterManager(Context context) {
        this.context = context;
    }

    private void removeStaleDevices(long timestamp) {
        Set<BluetoothDevice> toBeRemoved = new HashSet<>();
        for (Map.Entry<BluetoothDevice, DeviceEntry> entry : devices.entrySet()) {
            if (timestamp - entry.getValue().lastSeen > 30_000) {
                toBeRemoved.add(entry.getKey());
            }
        }
        
        for (BluetoothDevice device : toBeRemoved)
            devices.remove(device);
    }

    public int filterSignal(BluetoothDevice device, int rssi, long timestamp, DeviceType type) {
        // When filtering is disabled, the raw rssi is returned and no filter state is created or
        // updated.
        if (!com.estimote.sdk.utils.SdkFlag.DISABLE_SIGNAL_FILTERING.isSet(context)) {
            DeviceEntry entry = devices.get(device);
            if (entry == null) {
                entry = new DeviceEntry();
                // The reset interval is chosen from the type on a device's first reading; later
                // readings of any type reuse that filter.
                entry.filter = new KalmanRssiFilter(type == DeviceType.NEARABLE ? 10_000 : 5_000);
                devices.put(device, entry);
            }

            // lastSeen is updated before cleanup, so the device being filtered is never removed in
            // the same call.
            entry.lastSeen = timestamp;

            if (lastCleanupTime == null || timestamp - lastCleanupTime > 30_000) {
                removeStaleDevices(timestamp);
                lastCleanupTime = timestamp;
            }

            rssi = entry.filter.filter(rssi, timestamp);
        }

        return rssi;
    }

    private static class DeviceEntry {
        RssiFilter filter;
        long lastSeen;
    }
}
