// Stand-in for the Estimote Android SDK (not served on a public registry): the kinds of scanned devices.
package com.estimote.sdk.connection.internal;

public enum DeviceType {
    ESTIMOTE_DEFAULT, NEARABLE, EDDYSTONE_UID, EDDYSTONE_TELEMETRY, LOCATION, TELEMETRY
}
