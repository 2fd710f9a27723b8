// Stand-in for the Estimote Android SDK (not served on a public registry): beacon utilities (obfuscated name
// used by the callers).
package com.estimote.sdk;

public class f {

    /**
     * Distance in meters from the signal, by the log-distance path loss model (free space,
     * exponent 2): the measured power is the signal at 1 m, and every 20 dB less is ten times as far.
     */
    public static double a(Beacon beacon) {
        return Math.pow(10, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }
}
