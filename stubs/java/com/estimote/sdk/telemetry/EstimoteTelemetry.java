// Stand-in for the Estimote Android SDK (not served on a public registry): an Estimote telemetry packet.
package com.estimote.sdk.telemetry;

import com.estimote.sdk.DeviceId;

public class EstimoteTelemetry {
    public DeviceId deviceId;
}
