// Stand-in for the Estimote Android SDK (not served on a public registry): beacon utilities.
package com.estimote.sdk;

public class Utils {

    /**
     * Distance in meters from the signal, by the log-distance path loss model (free space,
     * exponent 2): the measured power is the signal at 1 m, and every 20 dB less is ten times as far.
     */
    public static double computeAccuracy(Beacon beacon) {
        // Estimote uses another fit, giving -1 at rssi 0.
        return Math.pow(10, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }
}
