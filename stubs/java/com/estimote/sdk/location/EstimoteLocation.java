// Stand-in for the Estimote Android SDK (not served on a public registry): an Estimote Location beacon packet.
package com.estimote.sdk.location;

import com.estimote.sdk.DeviceId;

public class EstimoteLocation {
    public DeviceId deviceId;
}
