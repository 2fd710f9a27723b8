// Stand-in for the Estimote Android SDK (not served on a public registry): a beacon as the Estimote Cloud
// describes it.
package com.estimote.sdk.cloud.model;

import java.util.UUID;

public class BeaconInfo {
    public UUID uuid;
    public String macAddress;
    public int major;
    public int minor;
}
