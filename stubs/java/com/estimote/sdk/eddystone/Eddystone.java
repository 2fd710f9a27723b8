// Stand-in for the Estimote Android SDK (not served on a public registry): an Eddystone beacon; telemetry is
// null for a UID frame.
package com.estimote.sdk.eddystone;

import com.estimote.sdk.DeviceId;

public class Eddystone {
    public DeviceId deviceId;
    public Object telemetry;
}
