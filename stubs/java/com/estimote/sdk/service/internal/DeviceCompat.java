// Stand-in for the Estimote Android SDK (not served on a public registry): per-device scanning quirks (no
// device is known to lack batching or hardware filtering here).
package com.estimote.sdk.service.internal;

public class DeviceCompat {
    public static boolean supportsBatchScanning() {
        return true;
    }

    public static boolean supportsHardwareFiltering() {
        return true;
    }
}
