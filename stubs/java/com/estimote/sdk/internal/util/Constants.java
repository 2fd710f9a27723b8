// Stand-in for the Estimote Android SDK (not served on a public registry): SDK constants.
package com.estimote.sdk.internal.util;

import java.util.UUID;

public class Constants {
    /** Proximity UUID of beacons that analytics does not report. */
    public static final UUID UNTRACKED_PROXIMITY_UUID = new UUID(0L, 0L);
}
